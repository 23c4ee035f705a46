/* Stand-in for the kd.bos platform: resource strings, here always the given text. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String projectName) {
        return text;
    }
}
