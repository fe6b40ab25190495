/*
 * Scatters small translucent spheres through a 5000-unit cube centered on the origin and drifts
 * them along negative X, wrapping each one back to the far side. The constructor adds every sphere
 * to the given group and also keeps it in its own list, which updateSpaceWind walks on each call.
 */
import java.util.ArrayList;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Sphere;

public class SpaceWind {

    private ArrayList<Node> spaceWind = new ArrayList<>();

    private static final double RANGE = 5000;
    private static final double BOUNDARY = RANGE / 2.0;
    private static final double WIND_SPEED = 2.0;

    public SpaceWind(Group pane3D, int numOfParticles) {
        for (int k = 0; k < numOfParticles; k++) {
            Sphere s = new Sphere(1.0);

            // Each coordinate falls between -2500 and 2500.
            double x = (Math.random() - 0.5) * RANGE;
            double y = (Math.random() - 0.5) * RANGE;
            double z = (Math.random() - 0.5) * RANGE;

            s.setTranslateX(x);
            s.setTranslateY(y);
            s.setTranslateZ(z);
            s.setMaterial(new PhongMaterial(Color.web("#404040", 0.3)));

            pane3D.getChildren().add(s);
            spaceWind.add(s);
        }
    }

    public void updateSpaceWind() {
        for (Node s : spaceWind) {
            double tx = s.getTranslateX();
            tx -= WIND_SPEED;
            s.setTranslateX(tx);

            // At 2 units per call, a particle crosses the 5000-unit width in 2500 calls; only X
            // wraps, while Y and Z stay fixed.
            if (tx < -BOUNDARY) {
                s.setTranslateX(BOUNDARY);
            }
        }
    }
}
