/*
 * Host side, for every run (robolectric.properties): a shadow of the framework's DrawableInflater
 * under Robolectric. Resources made with the three-argument constructor, as AppCompat's
 * TintResources are, give their inflater the system class loader. On a device that loader holds
 * the framework; here it is the JVM's, whose framework classes are not Robolectric's, so a drawable
 * named by class (the waiting dialog's spinner, AnimationScaleListDrawable) was no Drawable. Such
 * an inflater loads through the class loader of the framework instead.
 */
package standin;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(DrawableInflater.class)
public class FrameworkDrawableInflater {
    @RealObject
    private DrawableInflater inflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        if (classLoader == ClassLoader.getSystemClassLoader()) {
            classLoader = Resources.class.getClassLoader();
        }
        Shadow.invokeConstructor(DrawableInflater.class, inflater, ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, classLoader));
    }
}
