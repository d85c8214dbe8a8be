/*
 * Wraps an ExoPlayer DataSource and passes every call of the interface straight to it, so a
 * subclass only overrides the calls it needs to change. Two abstract factories build on this. One
 * asks each factory in a list for a source and hands the whole list to a subclass to combine. The
 * other asks a single factory for a source and hands it to a subclass to wrap. Both return null
 * when they were built with a null factory or list, so callers must be ready for a null
 * DataSource.
 */
package com.naver.exoplayer.upstream;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ForwardingDataSource implements DataSource {
    /**
     * The wrapped source. It is protected, so an overriding subclass can still reach the original
     * call.
     */
    protected final DataSource source;

    public ForwardingDataSource(DataSource source) {
        this.source = source;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        return source.open(dataSpec);
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return source.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    @Nullable
    public Uri getUri() {
        return source.getUri();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        source.addTransferListener(transferListener);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return source.read(buffer, offset, length);
    }

    public static abstract class CompositeDataSourceFactory implements DataSource.Factory {
        private final List<DataSource.Factory> factories;

        public CompositeDataSourceFactory(final List<DataSource.Factory> factories) {
            this.factories = factories;
        }

        @Override
        public final DataSource createDataSource() {
            if (factories == null) {
                return null;
            }
            // Sources keep the order of the factory list, so entry i came from factory i. A
            // factory that returns null still adds a null entry, and an empty factory list passes
            // an empty list rather than null to the subclass.
            List<DataSource> sources = new ArrayList<>();
            for (DataSource.Factory factory : factories) {
                DataSource source = factory.createDataSource();
                sources.add(source);
            }
            return createDataSource(sources);
        }

        protected abstract DataSource createDataSource(@NotNull final List<DataSource> sources);
    }
    public static abstract class ForwardingDataSourceFactory implements DataSource.Factory {

        private final DataSource.Factory factory;

        public ForwardingDataSourceFactory(final DataSource.Factory factory) {
            this.factory = factory;
        }

        @Override
        public final DataSource createDataSource() {
            if (factory == null) {
                return null;
            }
            DataSource source = factory.createDataSource();
            // A null source from the wrapped factory short-circuits to null, so the subclass hook
            // never receives null.
            return source == null ? null : createDataSource(source);
        }

        protected abstract DataSource createDataSource(final DataSource source);
    }
}
