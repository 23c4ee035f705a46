/* Stand-in for the kd.bos platform: the outcome of a push. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class ConvertOperationResult {
    private final boolean success;
    private final String message;

    public ConvertOperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /** The stand-in reports a failure through its message alone. */
    public List<String> getBillReports() {
        return new ArrayList<>();
    }
}
