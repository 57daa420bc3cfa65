/*
 * Media3 DataSource.Factory that builds a new SessionDataSource for each request, all around the
 * same ChannelPlayInfo held by this factory.
 */
package app.player;

import androidx.media3.datasource.DataSource;

public final class SessionDataSourceFactory implements DataSource.Factory {
    public final ChannelPlayInfo source;

    public SessionDataSourceFactory(ChannelPlayInfo source) {
        this.source = source;
    }

    @Override
    public final DataSource createDataSource() {
        return new SessionDataSource(source);
    }
}
