/*
 * Models a planet as a textured or colored sphere that circles the origin in the XZ plane while
 * spinning on a tilted axis. Construction builds the sphere into the inherited node and a faint
 * 64-segment orbit circle into the inherited orbitGroup, both from the orbit distance and the
 * fallback color. On each frame, computePosition advances the orbital angle and update rebuilds
 * the tilt-then-spin transforms. addPlanetRing can later wrap the sphere together with a flat disc
 * so both move as one. Orbital and spin rates are multiplied by the inherited timeScale.
 */
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Cylinder;
import javafx.scene.shape.Sphere;
import javafx.scene.transform.Rotate;

// Classe para planetas (com translação e rotação própria)
public class PlanetBody extends CelestialBody {
    /**
     * Orbit radius, used both for the position and for the orbit circle; zero or negative
     * suppresses the orbit line.
     */
    private double distancia;        // Distância da órbita ao Sol
    private double raio;             // Raio do planeta
    private String textura;          // Caminho da textura
    private Color corDifusa;         // Cor padrão (se sem textura)
    private double inclinacao = 0.0;  // Inclinação axial
    private double anguloRotacao = 0.0;
    /**
     * Degrees subtracted from the spin angle on each update, before timeScale scaling.
     */
    private double velocidadeRotacao = 1.0;
    private Rotate rotacao;

    // Contrutor principal
    public PlanetBody(String nome, String nomeEn, double distancia, double velocidadeOrbital,
                      double raio, double inclinacao, String textura, Color corDifusa) {
        // Passes -1 as anguloInicial to the full constructor, leaving its meaning to the
        // superclass constructor.
        this(nome, nomeEn, distancia, velocidadeOrbital, raio, inclinacao, textura, corDifusa, -1);
    }

    // Contrutor que define a categoria de planeta e prepara a renderização
    public PlanetBody(String nome, String nomeEn, double distancia, double velocidadeOrbital,
                      double raio, double inclinacao, String textura, Color corDifusa,
                      double anguloInicial) {
        super(nome, nomeEn, velocidadeOrbital, anguloInicial);
        this.distancia = distancia;
        this.raio = raio;
        this.textura = textura;
        this.corDifusa = corDifusa;
        this.inclinacao = inclinacao;
        this.category = Category.PLANET;

        // setupAppearance must run before the Rotate registration below, because it is what
        // assigns node.
        setupAppearance();
        buildOrbitLine();

        rotacao = new Rotate(0, Rotate.Y_AXIS);
        node.getTransforms().add(rotacao);
    }

    // Define a aparência do planeta (com ou sem textura)
    private void setupAppearance() {
        PhongMaterial mat = new PhongMaterial();
        boolean textureLoaded = false;
        if (textura != null && !textura.isEmpty()) {
            // The path is resolved as a classpath resource; a missing resource, an image error or
            // any exception leaves textureLoaded false, so the fallback color is used.
            try (java.io.InputStream is = getClass().getResourceAsStream(textura)) {
                if (is != null) {
                    Image img = new Image(is);
                    if (!img.isError()) {
                        mat.setDiffuseMap(img);
                        textureLoaded = true;
                    }
                }
            } catch (Exception e) {
                System.err.println("Texture load failed for " + name + ": " + textura);
            }
        }
        if (!textureLoaded) {
            mat.setDiffuseColor(corDifusa != null ? corDifusa : Color.WHITE);
        }

        Sphere esfera = new Sphere(raio);
        esfera.setMaterial(mat);
        this.node = esfera;
    }

    // Constrói a linha da órbita do planeta
    private void buildOrbitLine() {
        // Bodies without a name or with a non-positive distance get no orbit line.
        if (name == null || name.isEmpty() || distancia <= 0) return;

        int segments = 64;
        Color base = (corDifusa != null) ? corDifusa : Color.WHITE;
        Color orbitColor = Color.color(base.getRed(), base.getGreen(), base.getBlue(), 0.25);
        for (int i = 0; i < segments; i++) {
            // Each of the 64 segments spans 360/64 = 5.625 degrees; segment i runs from i*5.625 to
            // (i+1)*5.625, so the last one ends back at 0 and closes the circle.
            double a1 = Math.toRadians(360.0 / segments * i);
            double a2 = Math.toRadians(360.0 / segments * (i + 1));
            javafx.scene.shape.Line seg = new javafx.scene.shape.Line(
                    Math.cos(a1) * distancia,
                    Math.sin(a1) * distancia,
                    Math.cos(a2) * distancia,
                    Math.sin(a2) * distancia
            );
            seg.setStroke(orbitColor);
            // The circle is drawn in the XY plane; a 90 degree turn about X lays it into the XZ
            // plane where computePosition places the planet.
            seg.getTransforms().add(new Rotate(90, Rotate.X_AXIS));

            orbitGroup.getChildren().add(seg);
        }
    }

    // Aplicação da inclinação exal e rotação em cada frame
    @Override
    public void update(double rotX, double rotY, double camDist, double zoomFactor) {
        super.update(rotX, rotY, camDist, zoomFactor);
        // Spin runs in the negative direction: at speed 1 and timeScale 1 the angle reaches -361
        // after 361 updates, and the next line resets it to 0.
        anguloRotacao -= velocidadeRotacao * timeScale;
        anguloRotacao = Math.abs(anguloRotacao) > 360 ? 0 : anguloRotacao;

        // Transforms are cleared and rebuilt each frame, so only the tilt and the current spin
        // remain; the tilt is listed first, so the spin about the node's own Y axis is applied
        // before the whole body is tilted about Z.
        node.getTransforms().clear();
        Rotate inclinRot = new Rotate(inclinacao, Rotate.Z_AXIS);
        node.getTransforms().add(inclinRot);

        Rotate selfRot = new Rotate(anguloRotacao, Rotate.Y_AXIS);
        node.getTransforms().add(selfRot);
    }

    // Calcula a posição orbital do planeta em torno do Sol
    @Override
    protected void computePosition() {
        // With distancia 100 and currentAngle 90, x is about 0 and z is 100; y stays 0, so the
        // orbit is flat.
        currentAngle += speed * timeScale;
        double rad = Math.toRadians(currentAngle);
        x = Math.cos(rad) * distancia;
        y = 0;
        z = Math.sin(rad) * distancia;
    }

    // Adiciona um anel em volta dos planetas que necessitam
    public void addPlanetRing(double innerRadius, double outerRadius,
                              String ringTexture, double ringOpacity) {
        // outerRadius is a multiple of the planet radius: raio 10 and outerRadius 2.2 give a disc
        // of radius 22. Cylinder is aligned with Y, so a height of 0.01 makes a flat disc in the
        // XZ plane.
        double ringRadius = this.raio * outerRadius;
        Cylinder ring = new Cylinder(ringRadius, 0.01);

        PhongMaterial mat = new PhongMaterial();
        boolean tex = false;
        if (ringTexture != null && !ringTexture.isEmpty()) {
            try (java.io.InputStream is = getClass().getResourceAsStream(ringTexture)) {
                if (is != null) {
                    mat.setDiffuseMap(new Image(is));
                    tex = true;
                }
            } catch (Exception e) {
                System.err.println("Ring texture load failed: " + ringTexture);
            }
        }
        if (!tex) {
            Color base = corDifusa != null ? corDifusa : Color.LIGHTGRAY;
            // Untextured rings use half of the planet's RGB, or of light gray if there is no
            // color, with ringOpacity as alpha; a red of 0.8 becomes 0.4.
            mat.setDiffuseColor(new Color(
                    base.getRed() / 2.0,
                    base.getGreen() / 2.0,
                    base.getBlue() / 2.0,
                    ringOpacity
            ));
        }

        ring.setMaterial(mat);

        // The first call wraps the sphere and the ring in a new Group that replaces node, and
        // later calls append further rings to that Group; because update transforms node, the
        // rings tilt and spin with the planet.
        if (this.node instanceof Sphere) {
            Sphere planet = (Sphere) this.node;
            javafx.scene.Group planetGroup = new javafx.scene.Group();
            planetGroup.getChildren().addAll(planet, ring);
            this.node = planetGroup;
        } else if (this.node instanceof javafx.scene.Group) {
            ((javafx.scene.Group) this.node).getChildren().add(ring);
        }
    }

}
