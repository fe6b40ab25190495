/*
 * Checks the rules of single body and effect classes, without the full program. Each test builds
 * bodies directly with fixed numbers and compares positions, tail scale, opacity or materials
 * against hand-computed values. The JavaFX toolkit is started once first, since the bodies create
 * nodes and materials. The comet tests go through cometAt, which fixes the start angle and applies
 * one update, and through tail, which reads the tail Cylinder from the comet's Group.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Cylinder;
import javafx.scene.shape.Shape3D;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules inside one class that the motion job rests on. */
class BodyRulesTest {

    @BeforeAll
    static void toolkit() throws Exception {
        // Touching Fx runs its static initializer, which starts the platform. The empty step
        // returns only after the FX thread has run it, so the toolkit is up before any node is
        // built.
        Fx.run(() -> { });
    }

    /**
     * Compares the three public coordinates within 1e-9 and labels each failure with its axis.
     */
    private static void assertAt(CelestialBody body, double x, double y, double z) {
        assertEquals(x, body.x, 1e-9, "x");
        assertEquals(y, body.y, 1e-9, "y");
        assertEquals(z, body.z, 1e-9, "z");
    }

    @Test
    void orbitsAdvanceBySpeedTimesTimeScale() {
        // The expected 20 degree step is the speed of 10 times the time scale of 2, starting from
        // angle 0. So one computePosition lands at 100·cos 20° on x and 100·sin 20° on z, with y
        // left at 0.
        PlanetBody planet = new PlanetBody("", "", 100, 10, 1, 0, null, Color.GRAY, 0);
        planet.setTimeScale(2);
        planet.computePosition();
        double rad = Math.toRadians(20);
        assertAt(planet, 100 * Math.cos(rad), 0, 100 * Math.sin(rad));

        // At 90 degrees the ellipse point is (offset 50, minor 100), pitched 30 and turned 90.
        double lifted = 100 * Math.sin(Math.toRadians(30));
        double across = 100 * Math.cos(Math.toRadians(30));
        EllipticalBody dwarf = new EllipticalBody("", "", 200, 100, 45, 50, 90, 30, 1, null, Color.GRAY);
        // The angle is reset to 0 so that a speed of 45 times the time scale of 2 takes one
        // computePosition to exactly 90 degrees.
        dwarf.currentAngle = 0;
        dwarf.setTimeScale(2);
        dwarf.computePosition();
        // The 30 degree pitch gives y = 100·sin 30° = 50 and x = −100·cos 30° ≈ −86.6, while the
        // offset of 50 ends up on z.
        assertAt(dwarf, -across, lifted, 50);

        CometBody comet = new CometBody("", "", 200, 100, 45, 50, 90, 30, 1, Color.WHITE);
        comet.currentAngle = 0;
        comet.setTimeScale(2);
        comet.computePosition();
        // The parameters match the dwarf's, and the only expected difference is that the comet's
        // pitch lowers y to −50 instead of raising it.
        assertAt(comet, -across, -lifted, 50);
    }

    /**
     * Uses no tilt, offset or turn, so after angle 0 and one update the comet sits on +X at the
     * given distance.
     */
    private static CometBody cometAt(double distance) {
        CometBody comet = new CometBody("", "", distance, 100, 0, 0, 0, 0, 1, Color.WHITE);
        comet.currentAngle = 0;
        comet.update(0, 0, 0, 1);
        return comet;
    }

    /**
     * The tail is child 1 of the comet's Group, and the core is child 0.
     */
    private static Cylinder tail(CometBody comet) {
        return (Cylinder) ((Group) comet.getNode()).getChildren().get(1);
    }

    @Test
    void cometTailPointsAwayGrowsAndBrightensNearTheSunAndHidesFrom1200() {
        CometBody near = cometAt(300);
        CometBody farther = cometAt(600);
        Node node = near.getNode();
        // Maps the node's local +Y unit vector into parent space. An x of 1 means the tail axis
        // points straight along +X, away from the sun at the origin.
        Point3D tailDirection = node.localToParent(0, 1, 0).subtract(node.localToParent(0, 0, 0));
        assertEquals(1.0, tailDirection.getX(), 1e-9, "tail along +X, away from the sun");
        assertTrue(tail(near).isVisible());
        // At distance 300 the expected tail y scale is 0.75·1.5 = 1.125.
        assertEquals(0.75 * 1.5, tail(near).getScaleY(), 1e-9);
        assertTrue(tail(near).getScaleY() > tail(farther).getScaleY());
        double nearAlpha = ((PhongMaterial) tail(near).getMaterial()).getDiffuseColor().getOpacity();
        double fartherAlpha = ((PhongMaterial) tail(farther).getMaterial()).getDiffuseColor().getOpacity();
        assertTrue(nearAlpha > fartherAlpha);
        // The expected x is 300 + 31·0.75 = 323.25.
        assertEquals(300 + (25 + 1 + 5) * 0.75, node.getTranslateX(), 1e-9, "shifted outward with its orbit line");

        // At 1200 the tail is hidden and the node sits exactly at its distance, with no outward
        // shift.
        CometBody far = cometAt(1200);
        assertFalse(tail(far).isVisible());
        assertEquals(1200, far.getNode().getTranslateX(), 1e-9);
    }

    @Test
    void spaceWindDriftsTowardMinusXAndWrapsAtTheBoundary() {
        Group space = new Group();
        SpaceWind wind = new SpaceWind(space, 2);
        Node drifting = space.getChildren().get(0);
        Node leaving = space.getChildren().get(1);
        // The positions are set by hand so that one update shows both cases. From 0 the particle
        // drifts 2 toward −X. From −2499 the drift would pass −2500, so the particle wraps to
        // +2500 and keeps its y.
        drifting.setTranslateX(0);
        leaving.setTranslateX(-2499);
        double y = leaving.getTranslateY();
        wind.updateSpaceWind();
        assertEquals(-2, drifting.getTranslateX());
        assertEquals(2500, leaving.getTranslateX());
        assertEquals(y, leaving.getTranslateY());
    }

    /**
     * Works only for bodies whose node is a single Shape3D, such as the planet and the sun here.
     */
    private static PhongMaterial material(CelestialBody body) {
        return (PhongMaterial) ((Shape3D) body.getNode()).getMaterial();
    }

    @Test
    void aMissingOrBrokenImageLeavesTheBodyItsColour() {
        // Neither a path with no file nor a file that fails to load may leave a diffuse map, and
        // both must keep the given colour.
        for (String path : new String[] {"image/missing.jpg", "image/broken.jpg"}) {
            PhongMaterial planet = material(new PlanetBody("", "", 100, 1, 1, 0, path, Color.RED));
            assertNull(planet.getDiffuseMap(), path);
            assertEquals(Color.RED, planet.getDiffuseColor(), path);
        }
        PhongMaterial sun = material(new SunBody("", "", 15, "image/missing.jpg", Color.ORANGE));
        assertNull(sun.getDiffuseMap());
        assertEquals(Color.ORANGE, sun.getDiffuseColor());
    }
}
