/*
 * Stand-in for an OkDownload-style download manager (the library is not served here): a process-wide
 * instance built with a context and a connection factory. No network: it downloads nothing.
 */
package downloads;

import android.content.Context;

import downloadconnection.ConnectionFactory;

public class Downloader {
    private static Downloader instance;
    private final Context context;
    private final ConnectionFactory connectionFactory;

    Downloader(Context context, ConnectionFactory connectionFactory) {
        this.context = context;
        this.connectionFactory = connectionFactory;
    }

    public static synchronized void setInstance(Downloader downloader) {
        instance = downloader;
    }

    public static synchronized Downloader getInstance() {
        return instance;
    }

    public static class Builder {
        private final Context context;
        private ConnectionFactory connectionFactory;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setConnectionFactory(ConnectionFactory connectionFactory) {
            this.connectionFactory = connectionFactory;
            return this;
        }

        public Downloader build() {
            return new Downloader(context, connectionFactory == null ? new ConnectionFactory() : connectionFactory);
        }
    }
}
