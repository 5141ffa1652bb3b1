// stand-in for the player library's named record (compile-only).
package records;

public class Record {
    public int weight, rank;
    public String name, key;
}
