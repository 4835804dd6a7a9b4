/*
 * Reads a URL's whole body as a UTF-8 string on a new thread and passes it to the callback on that
 * same thread. Callers must post to the main thread for any UI work.
 */
package org.galdetor.bedtimestory.tool.http;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

//子线程中的 HTTP GET
public class YZLNetwork {

    public interface Callback {
        void onFailure(IOException e);

        void onSuccess(Object responseData);
    }

    public static void get(final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                    // The \A delimiter makes next() return the whole stream as a single token.
                    body = in.useDelimiter("\\A").next();
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(body);
            }
        }).start();
    }
}
