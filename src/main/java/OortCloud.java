/*
 * Scatters count small grey spheres through a thick shell around the origin and adds each directly
 * to the given group. Nothing is kept, so the points never move.
 */
import java.util.Random;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Sphere;

public class OortCloud {
    public OortCloud(Group pane3D, int count) {
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            double radius = 2000.0 + random.nextGaussian() * 200.0;
            double theta = Math.random() * 2 * Math.PI;
            // Using acos(2u-1) spreads the directions evenly over the sphere instead of bunching
            // them at the poles.
            double phi = Math.acos(2 * Math.random() - 1);
            double x = radius * Math.sin(phi) * Math.cos(theta);
            double y = radius * Math.sin(phi) * Math.sin(theta);
            double z = radius * Math.cos(phi);

            Sphere sphere = new Sphere(1.0);
            sphere.setTranslateX(x);
            sphere.setTranslateY(y);
            sphere.setTranslateZ(z);
            sphere.setMaterial(new PhongMaterial(Color.DARKGREY));
            pane3D.getChildren().add(sphere);
        }
    }
}
