/*
 * Extractor factory for AMR audio. The plain call returns the array from AmrExtractor's static
 * b(), and the variant that takes a URI and a map hands this factory to a shared default helper.
 */
package extractor;

import android.net.Uri;

import com.maticoo.sdk.video.exo.extractor.Extractor;
import com.maticoo.sdk.video.exo.extractor.ExtractorsFactory;
import com.maticoo.sdk.video.exo.extractor.amr.AmrExtractor;

import java.util.Map;

import extractorsupport.ExtractorsFactoryDefaults;

public final class AmrExtractorsFactory implements ExtractorsFactory {
    public AmrExtractorsFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return AmrExtractor.b();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
