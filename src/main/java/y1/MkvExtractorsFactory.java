/*
 * The no-argument createExtractors returns whatever MatroskaExtractor.b() builds, while the
 * Uri-and-map overload passes this factory, the uri and the map to ExtractorsFactoryDefaults and
 * returns its result.
 */
package y1;

import android.net.Uri;

import com.maticoo.sdk.video.exo.extractor.Extractor;
import com.maticoo.sdk.video.exo.extractor.ExtractorsFactory;
import com.maticoo.sdk.video.exo.extractor.mkv.MatroskaExtractor;

import java.util.Map;

import extractorsupport.ExtractorsFactoryDefaults;

// Factory that supplies the Matroska extractors.
public final class MkvExtractorsFactory implements ExtractorsFactory {

    @Override
    public final Extractor[] createExtractors() {
        return MatroskaExtractor.b();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
