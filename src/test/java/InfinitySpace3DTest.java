/*
 * Runs the whole program through start() on a fresh Stage before each test, then checks it from
 * the scene graph: body and label counts, per-frame motion, key handling, bounds and textures.
 * Before reading the scene graph, start() runs on the FX thread while System.err is captured, so
 * one test can look for a start-up message. Nodes are found by fixed child positions and exact
 * sphere radii. Keys are fired as KEY_PRESSED events on the scene. Tests that read camera or world
 * transforms first wait one frame with Fx.frames, then read the values on the FX thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.Event;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.SubScene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Cylinder;
import javafx.scene.shape.Line;
import javafx.scene.shape.Sphere;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs, through the program as start() builds it. */
class InfinitySpace3DTest {

    private Stage stage;
    private Group world;
    private PerspectiveCamera camera;
    private Pane labelLayer;
    private VBox keyGuide;
    /**
     * Holds everything start() wrote to System.err.
     */
    private String startErrors;

    @BeforeEach
    void start() throws Exception {
        // System.err is swapped only around start(). The finally block restores it even if start
        // throws, so later output goes to the real stream.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            stage = Fx.call(() -> {
                Stage s = new Stage();
                new InfinitySpace3D().start(s);
                return s;
            });
        } finally {
            System.setErr(err);
        }
        startErrors = printed.toString(StandardCharsets.UTF_8);
        // The root StackPane is expected to hold the 3D SubScene, the label SubScene and the key
        // guide VBox, in that order.
        StackPane root = (StackPane) stage.getScene().getRoot();
        SubScene space = (SubScene) root.getChildren().get(0);
        world = (Group) space.getRoot();
        camera = (PerspectiveCamera) space.getCamera();
        labelLayer = (Pane) ((SubScene) root.getChildren().get(1)).getRoot();
        keyGuide = (VBox) root.getChildren().get(2);
    }

    @AfterEach
    void close() throws Exception {
        // Only the stage is hidden, and the platform stays up because Fx turned off implicit exit.
        Fx.run(stage::hide);
    }

    /**
     * Fires all keys in order within one FX-thread step and returns after they have been handled.
     */
    private void press(KeyCode... keys) throws Exception {
        Fx.run(() -> Stream.of(keys).forEach(key -> Event.fireEvent(stage.getScene(),
                new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false))));
    }

    /**
     * Looks only at direct children of the world and matches the radius exactly.
     */
    private Stream<Sphere> spheres(double radius) {
        return world.getChildren().stream().filter(n -> n instanceof Sphere)
                .map(n -> (Sphere) n).filter(s -> s.getRadius() == radius);
    }

    private Sphere earth() {
        return spheres(5.5).findFirst().orElseThrow();
    }

    /**
     * Gives the orbit angle in the XZ plane, in (−180, 180], consistent with x = r·cos and z =
     * r·sin.
     */
    private static double degrees(Node n) {
        return Math.toDegrees(Math.atan2(n.getTranslateZ(), n.getTranslateX()));
    }

    /**
     * Groups of this many children led by this type: orbit lines are 64 Lines (planets), 64
     * Cylinders (elliptical) or 256 Cylinders (comets); a comet is 2 Cylinders, core and tail,
     * and a ringed planet a Sphere and its rings.
     */
    private List<Group> groups(Class<? extends Node> first, int size) {
        return world.getChildren().stream().filter(n -> n instanceof Group).map(n -> (Group) n)
                .filter(g -> g.getChildren().size() == size && first.isInstance(g.getChildren().get(0)))
                .collect(Collectors.toList());
    }

    private List<String> texts(Pane pane) {
        return pane.getChildren().stream().map(n -> ((Text) n).getText()).collect(Collectors.toList());
    }

    private double earthStepPerFrame() throws Exception {
        List<Double> angles = Fx.sample(2, () -> degrees(earth()));
        // IEEEremainder brings the difference into [−180, 180], so a step across the seam from
        // 179.9 to −179.9 counts as 0.2 and not −359.8.
        return Math.IEEEremainder(angles.get(1) - angles.get(0), 360);
    }

    @Test
    void startShowsTheSolarSystemLabelsAndJapaneseKeyGuide() throws Exception {
        assertEquals(1, spheres(15.0).count(), "sun");
        assertEquals(1, spheres(400000.0).count(), "Milky Way sphere");
        assertTrue(groups(Sphere.class, 2).stream().allMatch(g -> g.getChildren().get(1) instanceof Cylinder));
        assertEquals(4, groups(Sphere.class, 2).size(), "Jupiter, Saturn, Uranus and Neptune with rings");
        // Trojans use a range of radii, so they are counted by the interval [0.1, 0.3) and not by
        // one value.
        assertEquals(400, world.getChildren().stream().filter(n -> n instanceof Sphere
                && ((Sphere) n).getRadius() >= 0.1 && ((Sphere) n).getRadius() < 0.3).count(), "trojans");
        assertEquals(300 + 500 + 2, spheres(0.8).count(), "asteroid belt, scattered disk, Goblin, Drac");
        assertEquals(500 + 100, spheres(1.0).count(), "Oort cloud and space wind");
        assertEquals(9, groups(Cylinder.class, 2).size(), "comets");
        List<String> names = texts(labelLayer);
        assertEquals(29, names.size());
        assertTrue(names.containsAll(List.of("太陽", "地球", "土星", "冥王星", "ハレー彗星", "セドナ")));
        assertTrue(texts(keyGuide).contains("カーソルキー：カメラ回転操作 （Ｘ／Ｙ）"));
    }

    @Test
    void everyFrameMovesOrbitsSpinsAndCarriesLabels() throws Exception {
        // Each sample is taken after the program's timer has moved the scene. Transform 0 on Earth
        // is the tilt and transform 1 the spin.
        List<double[]> frames = Fx.sample(2, () -> {
            Sphere earth = earth();
            Sphere sun = spheres(15.0).findFirst().orElseThrow();
            Text label = (Text) labelLayer.getChildren().stream()
                    .filter(n -> "地球".equals(((Text) n).getText())).findFirst().orElseThrow();
            // With rootScene set to true the point is projected through the SubScene into window
            // coordinates, which the label layer shares.
            Point3D onScreen = earth.localToScene(Point3D.ZERO, true);
            Rotate spin = (Rotate) earth.getTransforms().get(1);
            Rotate tilt = (Rotate) earth.getTransforms().get(0);
            return new double[] {degrees(earth), Math.hypot(earth.getTranslateX(), earth.getTranslateZ()),
                    spin.getAngle(), sun.getRotate(), label.getTranslateX() - onScreen.getX(),
                    label.getTranslateY() - onScreen.getY(), tilt.getAngle()};
        });
        double[] a = frames.get(0), b = frames.get(1);
        // At time scale 1 each frame is expected to move the orbit 0.20 degrees, the spin −1
        // degree and the sun −0.5. The label's x should match Earth's screen x, and its y should
        // sit 15 above.
        assertEquals(0.20, Math.IEEEremainder(b[0] - a[0], 360), 1e-9, "earth orbit step");
        assertEquals(130.0, b[1], 1e-9, "earth orbit radius");
        assertEquals(-1.0, b[2] - a[2], 1e-9, "earth spin");
        assertEquals(23.4, b[6], 1e-9, "earth axial tilt");
        assertEquals(-0.5, b[3] - a[3], 1e-9, "sun turn");
        assertEquals(0.0, b[4], 1e-6, "label x follows");
        assertEquals(-15.0, b[5], 1e-6, "label sits above");

        for (Group comet : groups(Cylinder.class, 2)) {
            Point3D at = new Point3D(comet.getTranslateX(), comet.getTranslateY(), comet.getTranslateZ());
            Point3D tail = comet.localToParent(0, 1, 0).subtract(comet.localToParent(0, 0, 0));
            // The dot product of the two unit vectors is 1 only when the tail points exactly away
            // from the sun at the origin.
            assertEquals(1.0, tail.normalize().dotProduct(at.normalize()), 1e-6, "tail away from the sun");
        }
        // Radius 1.0 matches both the Oort cloud and the wind particles. Only the wind moves, so
        // the count of nonzero changes isolates the 100 particles, each moving −2 or wrapping to
        // 2500.
        List<double[]> wind = Fx.sample(2, () -> spheres(1.0).mapToDouble(Node::getTranslateX).toArray());
        long drifting = 0;
        for (int i = 0; i < wind.get(0).length; i++) {
            double dx = wind.get(1)[i] - wind.get(0)[i];
            if (dx != 0) {
                drifting++;
                assertTrue(Math.abs(dx + 2.0) < 1e-9 || wind.get(1)[i] == 2500.0);
            }
        }
        assertEquals(100, drifting, "space wind particles");
    }

    @Test
    void spaceHidesEveryLabelThenShowsThem() throws Exception {
        assertTrue(labelLayer.getChildren().stream().allMatch(Node::isVisible));
        press(KeyCode.SPACE);
        assertTrue(labelLayer.getChildren().stream().noneMatch(Node::isVisible));
        press(KeyCode.SPACE);
        assertTrue(labelLayer.getChildren().stream().allMatch(Node::isVisible));
    }

    @Test
    void digitKeysFlipTheOrbitLinesOfOneKind() throws Exception {
        List<Group> planets = groups(Line.class, 64);
        List<Group> elliptical = groups(Cylinder.class, 64);
        List<Group> comets = groups(Cylinder.class, 256);
        assertEquals(List.of(9, 10, 9), List.of(planets.size(), elliptical.size(), comets.size()));
        // Key 1 is expected to show only planets, so all three kinds start hidden. Then 2 and
        // numpad 3 show the other kinds and numpad 1 hides the planets again, so main-row and
        // numpad digits act alike.
        press(KeyCode.DIGIT1);
        assertTrue(planets.stream().allMatch(Node::isVisible));
        assertTrue(Stream.concat(elliptical.stream(), comets.stream()).noneMatch(Node::isVisible));
        press(KeyCode.DIGIT2, KeyCode.NUMPAD3, KeyCode.NUMPAD1);
        assertTrue(planets.stream().noneMatch(Node::isVisible));
        assertTrue(Stream.concat(elliptical.stream(), comets.stream()).allMatch(Node::isVisible));
    }

    @Test
    void zeroSetsEveryOrbitLineFromOneFlag() throws Exception {
        // Any group of 64 or more children counts as an orbit line group.
        List<Group> all = world.getChildren().stream().filter(n -> n instanceof Group).map(n -> (Group) n)
                .filter(g -> g.getChildren().size() >= 64).collect(Collectors.toList());
        press(KeyCode.DIGIT0);
        assertTrue(all.stream().allMatch(Node::isVisible));
        // After 1 has flipped only the planets, the next 0 hides every group, planets included. So
        // 0 applies one shared state instead of flipping each group.
        press(KeyCode.DIGIT1, KeyCode.NUMPAD0);
        assertTrue(all.stream().noneMatch(Node::isVisible));
    }

    @Test
    void arrowKeysTurnTheWorld() throws Exception {
        // The expected angles show that each arrow press turns by 2 degrees. Y starts at 0 and
        // RIGHT adds to it, while X starts at 15 and UP subtracts from it.
        press(KeyCode.UP, KeyCode.RIGHT, KeyCode.RIGHT);
        Fx.frames(1);
        Rotate aboutY = (Rotate) world.getTransforms().get(0);
        Rotate aboutX = (Rotate) world.getTransforms().get(1);
        assertEquals(Rotate.Y_AXIS, aboutY.getAxis());
        assertEquals(Rotate.X_AXIS, aboutX.getAxis());
        assertEquals(4.0, Fx.call(aboutY::getAngle));
        assertEquals(13.0, Fx.call(aboutX::getAngle));
        press(KeyCode.DOWN, KeyCode.LEFT);
        Fx.frames(1);
        assertEquals(2.0, Fx.call(aboutY::getAngle));
        assertEquals(15.0, Fx.call(aboutX::getAngle));
    }

    @Test
    void pageKeysZoomTheCamera() throws Exception {
        // The camera starts at −2000 and each page key moves it by 100.
        press(KeyCode.PAGE_UP);
        Fx.frames(1);
        assertEquals(-1900.0, Fx.call(camera::getTranslateZ));
        press(KeyCode.PAGE_DOWN, KeyCode.PAGE_DOWN);
        Fx.frames(1);
        assertEquals(-2100.0, Fx.call(camera::getTranslateZ));
    }

    @Test
    void lSwitchesKeyGuideAndLabelsToEnglishAndBack() throws Exception {
        press(KeyCode.L);
        assertTrue(texts(keyGuide).contains("Arrow Keys: Rotate Camera (X/Y)"));
        assertTrue(texts(labelLayer).containsAll(List.of("Sun", "Earth", "Halley")));
        assertFalse(texts(labelLayer).contains("地球"));
        press(KeyCode.L);
        assertTrue(texts(keyGuide).contains("カーソルキー：カメラ回転操作 （Ｘ／Ｙ）"));
        assertTrue(texts(labelLayer).contains("地球"));
    }

    @Test
    void hHidesAndShowsTheKeyGuide() throws Exception {
        press(KeyCode.H);
        assertFalse(keyGuide.isVisible());
        press(KeyCode.H);
        assertTrue(keyGuide.isVisible());
    }

    @Test
    void aAndZScaleTimeForEveryBody() throws Exception {
        // The last child of the key guide is the time scale line.
        Text speed = (Text) keyGuide.getChildren().get(keyGuide.getChildren().size() - 1);
        assertEquals("Time Scale A-UP/Z-DOWN: 1.00 x", speed.getText());
        press(KeyCode.A);
        assertEquals("Time Scale A-UP/Z-DOWN: 1.20 x", speed.getText());
        // A multiplies the time scale by 1.2, so Earth's step becomes 0.20·1.2 = 0.24. Two Z
        // presses then divide by 1.2 twice, giving 1/1.2 ≈ 0.83.
        assertEquals(0.24, earthStepPerFrame(), 1e-9);
        press(KeyCode.Z, KeyCode.Z);
        assertEquals("Time Scale A-UP/Z-DOWN: 0.83 x", speed.getText());
        assertEquals(0.20 / 1.2, earthStepPerFrame(), 1e-9);
    }

    @Test
    void timeScaleAndZoomStayWithinTheirBounds() throws Exception {
        Text speed = (Text) keyGuide.getChildren().get(keyGuide.getChildren().size() - 1);
        // Thirty A presses would pass 50, since 1.2³⁰ ≈ 237, so the cap shows. Sixty Z presses
        // would fall below 0.01 and stop there.
        press(Stream.generate(() -> KeyCode.A).limit(30).toArray(KeyCode[]::new));
        assertEquals("Time Scale A-UP/Z-DOWN: 50.00 x", speed.getText());
        press(Stream.generate(() -> KeyCode.Z).limit(60).toArray(KeyCode[]::new));
        assertEquals("Time Scale A-UP/Z-DOWN: 0.01 x", speed.getText());

        // Thirty steps of 100 from −2000 would pass zero, so the camera stops at −50. Then 20001
        // steps would pass −2000000 and stop there.
        press(Stream.generate(() -> KeyCode.PAGE_UP).limit(30).toArray(KeyCode[]::new));
        Fx.frames(1);
        assertEquals(-50.0, Fx.call(camera::getTranslateZ));
        press(Stream.generate(() -> KeyCode.PAGE_DOWN).limit(20001).toArray(KeyCode[]::new));
        Fx.frames(1);
        assertEquals(-2000000.0, Fx.call(camera::getTranslateZ));
    }

    @Test
    void startFindsTheMusic() {
        // The captured error text is printed as the message if the check fails.
        assertFalse(startErrors.contains("音楽ファイルが見つかりません"), startErrors);
    }

    @Test
    void texturedBodiesTakeTheirImages() throws Exception {
        PhongMaterial earth = (PhongMaterial) earth().getMaterial();
        PhongMaterial sun = (PhongMaterial) spheres(15.0).findFirst().orElseThrow().getMaterial();
        PhongMaterial milkyWay = (PhongMaterial) spheres(400000.0).findFirst().orElseThrow().getMaterial();
        // Saturn is the ringed group whose sphere has radius 10.
        Group saturn = groups(Sphere.class, 2).stream()
                .filter(g -> ((Sphere) g.getChildren().get(0)).getRadius() == 10.0).findFirst().orElseThrow();
        PhongMaterial ring = (PhongMaterial) ((Cylinder) saturn.getChildren().get(1)).getMaterial();
        for (PhongMaterial textured : List.of(earth, sun, milkyWay, ring)) {
            // isError is true when an Image failed to load, so this rejects both an absent map and
            // a broken one.
            assertFalse(textured.getDiffuseMap() == null || textured.getDiffuseMap().isError());
        }
        // The sun's self-illumination map is expected to be the same image as its diffuse map.
        assertEquals(sun.getDiffuseMap(), sun.getSelfIlluminationMap());
    }
}
