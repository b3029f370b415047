/* Stand-in for the maker's cloud API answer parser (it can't be had here): only the members this
 * app calls. */
package android.goscam.anc.json;

public class CommonRespParser {
    private final int mDataType;

    public CommonRespParser(int dataType) {
        mDataType = dataType;
    }

    /** The answer's result code. */
    public int getDataType() {
        return mDataType;
    }
}
