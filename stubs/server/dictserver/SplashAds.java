/*
 * Part of the replacement server (DictServer): a plain stand-in for the splash ad service. It
 * lists the ads of data/splash.txt, valid for a week from the request, and serves their
 * placeholder pictures from stubs/server/data.
 */
package dictserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

class SplashAds {
    private static Path data(String name) {
        return Paths.get(System.getProperty("dict.data", "stubs/server/data"), name);
    }

    static String list(String base) throws IOException {
        String expires = new SimpleDateFormat("yyyyMMddHHmmss").format(
                new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        StringBuilder ads = new StringBuilder();
        for (String line : Files.readAllLines(data("splash.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 3) {
                continue;
            }
            ads.append(ads.length() == 0 ? "" : ",").append("{\"mimeSrc\":\"").append(base)
                    .append("/splash/").append(f[1]).append("\",\"advId\":\"").append(f[0])
                    .append("\",\"maxShowTime\":\"").append(f[2]).append("\"}");
        }
        return "[{\"expiredTime\":\"" + expires + "\",\"appSwitchNotShowInterval\":1800,"
                + "\"adsShowInterval\":2,\"ads\":[" + ads + "]}]";
    }

    static byte[] picture(String name) throws IOException {
        return name.matches("[a-z_0-9]+\\.png") ? Files.readAllBytes(data(name)) : null;
    }
}
