/*
 * Downloads an update description over HTTP and fills an App with its build and item entries. load
 * opens the connection and hands the stream to parse. parse walks the XML with a pull parser,
 * tracking the current build and item as it goes. Title and description text goes to the open
 * item, or to the current build when no item is open.
 */
package ru.drarelor.merchant.business.domain.deserialize;

import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.updateapp.App;
import ru.drarelor.merchant.utils.updateapp.Build;
import ru.drarelor.merchant.utils.updateapp.Item;

/**
 * Описание обновления:
 * &lt;app&gt;&lt;build version="" date="" critical=""&gt;&lt;title/&gt;&lt;description/&gt;
 * &lt;items&gt;&lt;item&gt;&lt;title/&gt;&lt;description/&gt;&lt;/item&gt;&lt;/items&gt;&lt;/build&gt;&lt;/app&gt;
 */
public class AppUpdateParser {

    /**
     * Connect and read timeout in milliseconds, 30 seconds each.
     */
    private static final int TIMEOUT = 30000;

    public static App load(String url) throws Exception {
        App app = new App();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // HttpURLConnection throws FileNotFoundException here on an HTTP 404. That is caught
            // below, and the App is returned as created, without parsing; other errors propagate.
            InputStream is = connection.getInputStream();
            try {
                parse(is, app);
            } finally {
                is.close();
            }
        } catch (FileNotFoundException e) {
            Logger.log("update info not found " + url);
        } finally {
            connection.disconnect();
        }
        return app;
    }

    private static void parse(InputStream is, App app) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        Build build = null;
        Item item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("build".equals(name)) {
                    build = new Build();
                    build.setBuildVersion(parser.getAttributeValue(null, "version"));
                    build.setBuildDate(parser.getAttributeValue(null, "date"));
                    // parseBoolean is true only for "true" in any letter case; a missing attribute
                    // gives null and therefore false.
                    build.setCritical(Boolean.parseBoolean(parser.getAttributeValue(null, "critical")));
                    app.setBuild(build);
                } else if ("item".equals(name) && build != null) {
                    item = new Item();
                    build.getItems().add(item);
                } else if ("title".equals(name)) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the loop's next() continues after it.
                    String text = parser.nextText();
                    if (item != null)
                        item.setTitle(text);
                    else if (build != null)
                        build.setTitle(text);
                } else if ("description".equals(name)) {
                    String text = parser.nextText();
                    if (item != null)
                        item.setDescription(text);
                    else if (build != null)
                        build.setDescription(text);
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                // Clearing item sends any later title or description back to the build.
                item = null;
            }
        }
    }
}
