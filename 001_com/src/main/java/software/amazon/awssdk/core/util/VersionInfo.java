package software.amazon.awssdk.core.util;

/**
 * Shares the SDK's fully qualified class name, so classpath order decides which copy loads.
 */
public final class VersionInfo {

    /**
     * This represents the version of SDK.
     */
    public static final String SDK_VERSION = "2.19.0";
}
