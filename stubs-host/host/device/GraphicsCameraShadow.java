// Stand-in for the device's native side of android.graphics.Camera under Robolectric, for tests and the start only: a 3-D rotation of the z = 0 plane seen from the camera's location, as a perspective Matrix.
package host.device;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Works in a space of x to the right, y up and z away from the viewer; a screen point (x, y) is
 * (x, -y, 0) there. Each rotation is applied before the ones already made, as Canvas does. The
 * location is in inches, 72 units an inch, (0, 0, -8) at first; save and restore keep the rotation.
 */
@Implements(Camera.class)
public class GraphicsCameraShadow {

    private static final float UNITS_PER_INCH = 72f;

    private double[] rotation = identity();
    private final Deque<double[]> saved = new ArrayDeque<double[]>();
    private float x;
    private float y;
    private float z = -8f;

    private static double[] identity() {
        return new double[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
    }

    @Implementation
    protected void save() {
        saved.push(rotation.clone());
    }

    @Implementation
    protected void restore() {
        // Only the rotation comes back; the location is left as it is. A restore without a
        // matching save throws NoSuchElementException.
        rotation = saved.pop();
    }

    @Implementation
    protected void setLocation(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Implementation
    protected void rotateX(float degrees) {
        double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
        // Matrices are 3 × 3, row-major, indexed row * 3 + col.
        rotate(new double[]{1, 0, 0, 0, c, -s, 0, s, c});
    }

    @Implementation
    protected void rotateY(float degrees) {
        double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
        rotate(new double[]{c, 0, s, 0, 1, 0, -s, 0, c});
    }

    @Implementation
    protected void rotateZ(float degrees) {
        double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
        rotate(new double[]{c, -s, 0, s, c, 0, 0, 0, 1});
    }

    /** rotation = rotation x turn: the new turn acts on the plane first. */
    private void rotate(double[] turn) {
        double[] product = new double[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                for (int k = 0; k < 3; k++) {
                    // Example: calling rotateX and then rotateY gives rotation = X × Y, so Y turns
                    // the plane first.
                    product[row * 3 + col] += rotation[row * 3 + k] * turn[k * 3 + col];
                }
            }
        }
        rotation = product;
    }

    /**
     * A screen point p goes to q = rotation (p.x, -p.y, 0); the ray from the camera C through q
     * meets z = 0 at (C.z q.x - C.x q.z, C.z q.y - C.y q.z) / (C.z - q.z), whose y is negated back.
     */
    @Implementation
    protected void getMatrix(Matrix matrix) {
        double[] r = rotation;
        // cz converts the camera's depth from inches to pixels, so the default of -8 becomes -576.
        // A location z of 0 divides by zero here. At the defaults, with no rotation, the matrix
        // comes out as the identity.
        double cz = z * UNITS_PER_INCH, kx = x / z, ky = y / z;
        matrix.setValues(new float[]{
                (float) (r[0] - kx * r[6]), (float) -(r[1] - kx * r[7]), 0f,
                (float) -(r[3] - ky * r[6]), (float) (r[4] - ky * r[7]), 0f,
                (float) (-r[6] / cz), (float) (r[7] / cz), 1f});
    }
}
