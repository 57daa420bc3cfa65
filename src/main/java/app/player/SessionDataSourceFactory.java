package app.player;

import androidx.media3.datasource.DataSource;

import com.brivetor.live.MainActivity;

public final class SessionDataSourceFactory implements DataSource.Factory {
    public final ChannelPlayInfo source;

    public SessionDataSourceFactory(ChannelPlayInfo source) {
        this.source = source;
    }

    @Override
    public final DataSource createDataSource() {
        float[] gate = MainActivity.gate;
        return new SessionDataSource(source);
    }
}
