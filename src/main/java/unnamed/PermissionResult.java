package unnamed;

import java.util.List;

/**
 * The answer to a PermissionRequest: which permissions are granted and which are denied.
 */
public class PermissionResult {
    private final List<String> granted;
    private final List<String> denied;

    /**
     * Keeps the given lists as they are, without copying them.
     */
    public PermissionResult(List<String> granted, List<String> denied) {
        this.granted = granted;
        this.denied = denied;
    }
}
