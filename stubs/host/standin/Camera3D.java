/*
 * Host side, for every run (robolectric.properties): a shadow of android.graphics.Camera, whose
 * native code does nothing under Robolectric (getMatrix gave the identity). It keeps the camera's
 * 3D transform for the calls the app makes (rotateY, getMatrix) and projects it as the camera sees
 * it: the plane z = 0 from the camera's location (0, 0, -576), 8 inches of 72 px before it. The
 * camera's y axis points up, the screen's down. A half turn about y is thus a mirror in x.
 */
package standin;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Camera.class)
public class Camera3D {
    private static final double DISTANCE = 576;

    /** Rows x, y, z of the 3D transform; the last column is its translation. */
    private final double[][] transform = { { 1, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1, 0 } };

    @Implementation
    protected void rotateY(float degrees) {
        double cos = exact(Math.cos(Math.toRadians(degrees))), sin = exact(Math.sin(Math.toRadians(degrees)));
        // the turn applies before the transform so far: x' = x cos + z sin, z' = z cos - x sin
        for (double[] row : transform) {
            double x = row[0], z = row[2];
            row[0] = x * cos - z * sin;
            row[2] = x * sin + z * cos;
        }
    }

    @Implementation
    protected void getMatrix(Matrix matrix) {
        // the screen's (x, y) is the camera's (x, -y, 0); transformed to (X, Y, Z) it is seen at
        // (X, -Y) * DISTANCE / (Z + DISTANCE), scaled here so that the last entry is 1
        double[][] t = transform;
        double w = t[2][3] + DISTANCE;
        double s = DISTANCE / w;
        matrix.setValues(new float[] {
                (float) (t[0][0] * s), (float) (-t[0][1] * s), (float) (t[0][3] * s),
                (float) (-t[1][0] * s), (float) (t[1][1] * s), (float) (-t[1][3] * s),
                (float) (t[2][0] / w), (float) (-t[2][1] / w), 1 });
    }

    /** A sine or cosine that is 0 but for rounding (of a right angle) is 0. */
    private static double exact(double value) {
        return Math.abs(value) < 1e-12 ? 0 : value;
    }
}
