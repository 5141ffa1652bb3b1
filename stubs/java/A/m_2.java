// Stands in for media3 DefaultRenderersFactory.
package A;

import android.content.Context;

public final class m_2 {
    public boolean d;
    public int c;

    public m_2(Context context) {
    }
}
