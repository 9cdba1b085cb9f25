/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

class AdResponse {
    static class Ad {
        static class ExpandProperties {
            int width = -1;
            int height = -1;
            String style;

            int getWidth() {
                return width;
            }

            int getHeight() {
                return height;
            }

            String getStyle() {
                return style;
            }
        }
    }
}
