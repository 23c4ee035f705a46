/* Stand-in for the kd.bos platform: opens a transaction over the store of saved bills. */
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
