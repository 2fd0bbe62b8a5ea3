/*
 * Sends app events and resume/pause calls to the Analytics agent. initAnalytics starts the agent
 * with an app key and a channel id read from the bundled NdChannelId.xml asset, and turns on its
 * debug mode; the other methods pass their arguments straight through.
 */
package com.talmetec;

import android.content.Context;
import android.content.res.AssetManager;

import com.talmetec.agent.Analytics;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ChannelHelper {
    public static void initAnalytics(Context mainContext) {
        Analytics.start(new Analytics.AnalyticsConfig(mainContext, "YOUR_APP_KEY", readChannelId(mainContext)));
        Analytics.setDebugMode(true);
    }

    public static void recordEvent(Context context, int eventId) {
        // The numeric id becomes its decimal string, so event 42 is sent as "42".
        Analytics.onEvent(context, "" + eventId);
    }

    public static void onResume(Context context) {
        Analytics.onResume(context);
    }

    public static void onPause(Context context) {
        Analytics.onPause(context);
    }

    // Reads the channel id from the "chl" element of the bundled asset, or returns the default on failure.
    public static String readChannelId(Context context) {
        // Returned unchanged if the asset is missing or cannot be parsed.
        String channelId = "UMENG_NULL";
        String channelXml = "NdChannelId.xml";
        InputStream inputStream = null;

        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(channelXml);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(inputStream);
            NodeList launcherNodes = doc.getDocumentElement().getElementsByTagName("chl");
            // Uses the text of the first "chl" element anywhere under the root; with no such
            // element, or an empty one, a NullPointerException is thrown and caught, so the
            // default is returned.
            channelId = launcherNodes.item(0).getFirstChild().getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed whether or not parsing succeeds.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channelId;
    }
}
