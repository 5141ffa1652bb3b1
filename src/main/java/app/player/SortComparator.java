/*
 * Implements many unrelated orderings in one Comparator, selected by kind. Each kind casts its
 * arguments to a different element type, so using a kind with the wrong element type throws
 * ClassCastException. Kinds 6 and 9 build on kind 8 and on ComparatorChain to compare candidate
 * groups.
 */
package app.player;

import ordering.SortSpec;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// One comparator class for several element types; kind selects the ordering.
public final class SortComparator implements Comparator {
    public final int kind;
    public SortComparator(int kind) { this.kind = kind; }
    @Override public final int compare(Object o1, Object o2) {
        switch (kind) {
            // Kind 0 orders files oldest first by modification time.
            case 0:  return Long.compare(((File) o1).lastModified(), ((File) o2).lastModified());
            // Kind 1 puts larger counts first by swapping the operands.
            case 1:  return ((items.ItemRecord) o2).count - ((items.ItemRecord) o1).count;
            // -1 sorts before every other value.
            case 2: { int a = (Integer) o1, b = (Integer) o2; return a == -1 ? (b == -1 ? 0 : -1) : b == -1 ? 1 : a - b; }
            // Kind 3 treats all elements as equal, so a stable sort keeps the input order.
            case 3: return 0;
            // Kinds 4 and 7 compare lists by their first element only, so an empty list throws.
            case 4: { selection.ItemRank x = ((List<selection.ItemRank>) o1).get(0), y = ((List<selection.ItemRank>) o2).get(0); return Integer.compare(x.rank, y.rank); }
            // Kind 5 compares lists by their largest Score, found with natural ordering, and
            // returns compareScore of the two maxima.
            case 5: { selection.Score ax = (selection.Score) Collections.max((List) o1), bx = (selection.Score) Collections.max((List) o2); return ax.compareScore(bx); }
            // Kind 6 chains three tests on candidate groups: the best candidate under kind 8, then
            // group size, then each group's maximum under kind 9.
            case 6: { List<selection.Candidate> ax = (List<selection.Candidate>) o1, bx = (List<selection.Candidate>) o2; selection.Candidate a = (selection.Candidate) Collections.max(ax, new SortComparator(8)), b = (selection.Candidate) Collections.max(bx, new SortComparator(8)); return ordering.ComparatorChain.fromResult(selection.Candidate.compareCandidates(a, b)).compareInt(ax.size(), bx.size()).compareWith(Collections.max(ax, new SortComparator(9)), Collections.max(bx, new SortComparator(9)), new SortComparator(9)).result(); }
            case 7: { selection.Rank ax = ((List<selection.Rank>) o1).get(0), bx = ((List<selection.Rank>) o2).get(0); return ax.compareRank(bx); }
            case 8: { selection.Candidate ax = (selection.Candidate) o1, bx = (selection.Candidate) o2; return selection.Candidate.compareCandidates(ax, bx); }
            // Kind 9 compares primary by primaryOrder, then secondary and primary again by
            // defaultOrder. defaultOrder is reversed unless the first candidate is both preferred
            // and eligible, so only the first candidate's flags pick the direction.
            case 9: { selection.Candidate a = (selection.Candidate) o1, b = (selection.Candidate) o2; SortSpec sb = a.preferred && a.eligible ? selection.SortConfig.defaultOrder : selection.SortConfig.defaultOrder.reverse(); return ordering.Comparators.start.compareWith(a.primary, b.primary, selection.SortConfig.primaryOrder).compareWith(a.secondary, b.secondary, sb).compareWith(a.primary, b.primary, sb).result(); }
            case 10: return ((sampling.Sample) o1).index - ((sampling.Sample) o2).index;
            case 11: return Float.compare(((sampling.Sample) o1).value, ((sampling.Sample) o2).value);
            // Kind 12 puts shorter byte arrays first, then compares the first differing signed
            // byte. Example: {1,2} comes before {1,5}, which comes before {0,0,0}.
            case 12: { byte[] a = (byte[]) o1, b = (byte[]) o2; if (a.length != b.length) return a.length - b.length; for (int i = 0; i < a.length; i++) if (a[i] != b[i]) return a[i] - b[i]; return 0; }
            // Kind 13 puts higher priority first.
            case 13: return Integer.compare(((slots.Slot) o2).priority, ((slots.Slot) o1).priority);
            case 14: return Integer.compare(((timeline.TrackRef) o1).track.index, ((timeline.TrackRef) o2).track.index);
            case 15: return Long.compare(((timeline.Timed) o1).time, ((timeline.Timed) o2).time);
            // Kind 16 puts heavier records first and breaks ties by name, then key, both
            // ascending.
            case 16: { records.Record a = (records.Record) o1, b = (records.Record) o2; int c = Integer.compare(b.weight, a.weight); if (c == 0) { c = a.name.compareTo(b.name); if (c == 0) c = a.key.compareTo(b.key); } return c; }
            // Any other kind puts higher rank first and breaks ties by name, then key, both
            // descending.
            default: { records.Record a = (records.Record) o1, b = (records.Record) o2; int c = Integer.compare(b.rank, a.rank); if (c == 0) { c = b.name.compareTo(a.name); if (c == 0) c = b.key.compareTo(a.key); } return c; }
        }
    }
}
