// Stand-in for the obfuscated image cache file-name generator interface (universal-image-loader's
// FileNameGenerator), which the project's ImageFileNameGenerator implements.
package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public interface v extends FileNameGenerator {
}
