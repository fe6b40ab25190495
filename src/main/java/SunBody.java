/*
 * Models the sun as a sphere fixed at the origin that spins slowly about Y. The constructor pins
 * the position and builds the material: textured and self-illuminated when the image loads,
 * otherwise a plain color. computePosition then advances the spin and re-pins the position at the
 * origin on every call.
 */
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Sphere;
import javafx.scene.transform.Rotate;

public class SunBody extends CelestialBody {
    private double radius;
    private String texture;
    private Color sunColor;
    private double rotationAngle = 0.0;
    /**
     * Degrees added on each computePosition call; unlike the planets' rates, this value is not
     * multiplied by timeScale.
     */
    private double rotationSpeed = -0.5;// Velocidade padrão do Sol

    public SunBody(String name, String nameEn, double radius, String texture, Color sunColor) {
        super(name, nameEn, 0.0);
        this.radius = radius;
        this.texture = texture;
        this.sunColor = sunColor;

        // Sol fica no centro
        this.x = 0;
        this.y = 0;
        this.z = 0;

        setupAppearance();
    }

    // Método para configurar a aparência do Sol
    private void setupAppearance() {
        PhongMaterial material = new PhongMaterial();

        boolean textureLoaded = false;
        if (texture != null && !texture.isEmpty()) {
            // Any exception raised while loading is caught and falls through to the color
            // fallback.
            try (java.io.InputStream is = getClass().getResourceAsStream(texture)) {
                Image texturaImg = new Image(is);
                if (!texturaImg.isError()) {
                    material.setDiffuseMap(texturaImg);
                    // Auto-ilumina para o Sol
                    material.setSelfIlluminationMap(texturaImg);
                    textureLoaded = true;
                }
            } catch (Exception e) {
                System.err.println("Sun texture load failed: " + texture);
            }
        }

        if (!textureLoaded) {
            material.setDiffuseColor(sunColor != null ? sunColor : Color.YELLOW);
            material.setSpecularColor(Color.WHITE);
            // Without a texture there is no map to glow, so self-illumination is cleared; the
            // sphere uses white specular highlights and defaults to yellow.
            material.setSelfIlluminationMap(null);
        }

        Sphere sunSphere = new Sphere(radius);
        sunSphere.setMaterial(material);

        this.node = sunSphere;
    }

    @Override
    protected void computePosition() {
        // Rotação do Sol
        rotationAngle += rotationSpeed;

        // Aplicar rotação
        if (node != null) {
            // The spin uses the node's rotate property rather than its transforms list; at -0.5
            // per call, one full turn takes 720 calls.
            node.setRotationAxis(Rotate.Y_AXIS);
            node.setRotate(rotationAngle);
        }

        // Posição fixa no centro
        x = 0;
        y = 0;
        z = 0;
    }
}
