/*
 * A Glide decoder that hands a File back unchanged, wrapped as a FileResource. It ignores the
 * requested width, height and options.
 */
package loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class PassThroughFileDecoder implements ResourceDecoder<File, File> {
    @Override
    public boolean handles(@NonNull File file, @NonNull Options options) {
        // Returning true claims every File without looking at it.
        return true;
    }

    @Override
    public Resource<File> decode(@NonNull File file, int width, int height, @NonNull Options options) {
        return new FileResource(file);
    }
}
