package unnamed;

/**
 * Stand-in for the scanning helper library's result callback, which no registry here serves at
 * the version that the app calls. Returning false lets the scanner hand the code back to the
 * activity's caller and finish; true means the callback took the code itself.
 */
public interface ScanResultCallback {
    boolean onScanResult(String result);
}
