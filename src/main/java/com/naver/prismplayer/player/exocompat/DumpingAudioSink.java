/*
 * Records what passes through a wrapped AudioSink as an ordered list of entries (configurations,
 * buffer content hashes with timestamps, and discontinuities) while forwarding every call
 * unchanged. dump replays the entries in recorded order to an AudioDumper. Entries build up across
 * reset and flush, so a dump covers everything since construction.
 */
package com.naver.prismplayer.player.exocompat;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.ForwardingAudioSink;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An {@link ForwardingAudioSink} which allows dumping the data provided to it for debugging purposes.
 */
public class DumpingAudioSink extends ForwardingAudioSink implements AudioDumper.DumpEntry {

    /**
     * The buffer last recorded but not yet fully accepted by the wrapped sink, so that repeated
     * handleBuffer calls with the same unconsumed buffer are recorded once.
     */
    @Nullable
    private ByteBuffer lastBuffer;
    private final List<AudioDumper.DumpEntry> entries;

    /**
     * Creates an instance which wraps the given {@code audioSink}.
     *
     * @param audioSink The {@link AudioSink} to proxy calls to.
     */
    public DumpingAudioSink(AudioSink audioSink) {
        super(audioSink);

        entries = new ArrayList<>();
    }

    @Override
    public void reset() {
        // Cleared so that a buffer object handed in again after reset is recorded as new data.
        lastBuffer = null;

        super.reset();
    }

    @Override
    public void flush() {
        lastBuffer = null;

        super.flush();
    }

    @Override
    public void handleDiscontinuity() {
        entries.add(new DiscontinuityEntry());

        super.handleDiscontinuity();
    }

    @Override
    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount) throws AudioSink.InitializationException, AudioSink.WriteException {
        // Compares by identity: while the sink returns false, the caller resends the same buffer
        // and no second entry is added. Once it returns true the field clears, so the next buffer
        // is recorded even if it is the same object refilled.
        if (buffer != lastBuffer) {
            entries.add(new BufferEntry(buffer, presentationTimeUs));
            lastBuffer = buffer;
        }

        boolean handled = super.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount);
        if (handled) {
            lastBuffer = null;
        }

        return handled;
    }

    @Override
    public void configure(Format inputFormat, int specifiedBufferSize, @Nullable int[] outputChannels) throws AudioSink.ConfigurationException {
        // Only encoding, channel count and sample rate are recorded, while the buffer size and
        // channel mapping are forwarded but not dumped.
        entries.add(new ConfigEntry(inputFormat.pcmEncoding, inputFormat.channelCount, inputFormat.sampleRate));

        super.configure(inputFormat, specifiedBufferSize, outputChannels);
    }

    @Override
    public void dump(AudioDumper dumper) {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).dump(dumper);
        }
    }

    private static final class BufferEntry implements AudioDumper.DumpEntry {

        private final int dataHash;
        private final long timestampUs;

        public BufferEntry(ByteBuffer buffer, long presentationTimeUs) {
            timestampUs = presentationTimeUs;

            // Reads the remaining bytes and then restores the position so the wrapped sink still
            // gets all unread data; without this, super.handleBuffer would see an empty buffer.
            int p = buffer.position();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            ((Buffer) buffer).position(p);
            // Only a hash of the contents is kept, so equal bytes give equal dump values without
            // holding the audio.
            dataHash = Arrays.hashCode(data);
        }

        @Override
        public void dump(AudioDumper dumper) {
            dumper.startBlock("buffer")
                    .add("time", timestampUs)
                    .add("data", dataHash)
                    .endBlock();
        }
    }


    private static final class DiscontinuityEntry implements AudioDumper.DumpEntry {

        @Override
        public void dump(AudioDumper dumper) {
            dumper.startBlock("discontinuity").endBlock();
        }
    }

    private static final class ConfigEntry implements AudioDumper.DumpEntry {

        private final int channelCount;
        private final int sampleRate;
        private final int pcmEncoding;

        /**
         * Argument order is encoding, channels, rate; the call in configure must pass fields in that
         * order.
         */
        public ConfigEntry(int pcmEncoding, int channelCount, int sampleRate) {
            this.pcmEncoding = pcmEncoding;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
        }

        @Override
        public void dump(AudioDumper dumper) {
            dumper.startBlock("config")
                    .add("pcmEncoding", pcmEncoding)
                    .add("channelCount", channelCount)
                    .add("sampleRate", sampleRate)
                    .endBlock();
        }
    }
}
