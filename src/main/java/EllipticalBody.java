/*
 * Models a sphere, textured or in a flat colour, that moves on an ellipse offset along its own
 * major axis, tilted by pitch and turned by rotation. The constructor stores the orbit shape,
 * builds the sphere node and then a 64-segment orbit line. Each update from the base class calls
 * computePosition, which advances the angle and writes x, y and z. calculateOrbitPoint and
 * computePosition apply the same transform, so the drawn line passes through the body's positions.
 */
import java.io.InputStream;

import javafx.geometry.Point3D;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Cylinder;
import javafx.scene.shape.Sphere;
import javafx.scene.transform.Rotate;

/**
 * 楕円軌道の天体
 */
public class EllipticalBody extends CelestialBody {

    // 楕円軌道の定義点
    protected double a, b;        // 長半径(Major), 短半径(Minor)
    protected double offset;      // 軌道中心の X軸上のズレ
    protected double rotation;    // 軌道面の水平方向回転角
    /**
     * rotation and pitch are in degrees and are converted to radians where used.
     */
    protected double pitch;       // 軌道面の垂直方向傾き角

    private double radius;
    private String texturePath;
    private Color diffuseColor;

    /**
     * コンストラクタ category は楕円天体 で固定。
     * 
     * @param a 長半径
     * @param b 短半径
     * @param rotation 水平方向回転角
     * @param pitch 垂直方向傾き角
     * @param radius 天体の半径
     * @param texturePath テクスチャ画像のリソースパス
     * @param diffuseColor テクスチャがない場合の色
     */
    public EllipticalBody(String nameJa, String nameEn, double a, double b, double speed, double offset,
            double rotation, double pitch, double radius, String texturePath, Color diffuseColor) {
        super(nameJa, nameEn, speed); // 座標、名前、位置計算関連の初期処理等は親クラスで実施
        this.a = a;
        this.b = b;
        this.offset = offset; 
        this.rotation = rotation;
        this.pitch = pitch;
        this.radius = radius;
        this.texturePath = texturePath;
        this.diffuseColor = diffuseColor;
        this.category = Category.ELLIPTICAL;

        // Picks a fresh random start in [0, 360) after the base constructor has already chosen
        // one.
        this.currentAngle = Math.random() * 360;

        setupAppearance();
        buildOrbitLine();
    }

    /**
     * 天体の外見を設定する。
     * テクスチャを読み込めるものは読み込み、それ以外はディフューズカラーだけ設定する。
     * 
     * Sphereのコンストラクタに半径値を指定する。
     */
    private void setupAppearance() {
        PhongMaterial mat = new PhongMaterial();
        boolean textureLoaded = false;

        // テクスチャの読み込み試行
        if (texturePath != null && !texturePath.isEmpty()) {
            // The path is resolved by getResourceAsStream relative to this class, and
            // try-with-resources closes the stream once the image has been read from it.
            try (InputStream is = getClass().getResourceAsStream(this.texturePath)) {
                if (is != null) {
                        Image testImg = new Image(is);
                        // An image that fails to decode leaves textureLoaded false, so the colour
                        // fallback below is used instead.
                        if (!testImg.isError()) {
                        mat.setDiffuseMap(testImg);
                        textureLoaded = true;
                    } 
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, and the body still gets a coloured sphere.
                System.err.println("Texture load failed for " + name + ": " + texturePath);
            }
        }

        // テクスチャロードに失敗、または指定がない場合はソリッドカラーを使用
        if (!textureLoaded) {
            mat.setDiffuseColor(this.diffuseColor != null ? this.diffuseColor : Color.WHITE);
        }

        // ジオメトリの作成 (Sphere)
        Sphere sphere = new Sphere(radius);
        // The sphere is the node that the base update translates each frame.
        sphere.setMaterial(mat);
        this.node = sphere;
    }

    /**
     * 天体の楕円軌道を描画するための処理。
     * 
     * 軌道を細い円柱のセグメントに分割し、回転・傾きを適用した座標で orbitGroup に追加する。
     */
    private void buildOrbitLine() {
        // name is still nameJa here, so a body without a Japanese name, or with a non-positive
        // major semi-axis, gets no orbit line and its orbitGroup stays empty.
        if (name == null || name.isEmpty() || a <= 0) return;

        // Each of the 64 segments spans 5.625 degrees, and the last one ends at 360, which closes
        // the ellipse.
        final int segments = 64;
        Color baseColor = (diffuseColor != null) ? diffuseColor : Color.WHITE;
        Color faintColor = Color.color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), 0.01);
        PhongMaterial orbitMaterial = new PhongMaterial(faintColor);

        // Converted once here rather than per point, since every point shares the same pitch and
        // rotation.
        double phi = Math.toRadians(pitch);
        double psi = Math.toRadians(rotation);

        for (int i = 0; i < segments; i++) {
            double t1 = (360.0 / segments) * i;
            double t2 = (360.0 / segments) * (i + 1);

            Point3D p1 = calculateOrbitPoint(Math.toRadians(t1), phi, psi);
            Point3D p2 = calculateOrbitPoint(Math.toRadians(t2), phi, psi);

            createOrbitSegment(p1, p2, orbitMaterial);
        }
    }

    /**
     * 軌道上の1点の3D座標を計算する
     */
    private Point3D calculateOrbitPoint(double t, double phi, double psi) {
        // 楕円の定義：中心をoffset分ずらす
        double u = Math.cos(t) * a + offset;
        // Example: a 100, b 80, offset 10, rotation 0 and t 0 give u 110 and v 0, so the point is
        // (110, 0, 0).
        double v = Math.sin(t) * b;

        // 1. Pitch (傾き) の適用
        double dy = v * Math.sin(phi);
        double dz = v * Math.cos(phi);

        // 2. Rotation (軌道面の地理的回転) の適用
        double x1 = u * Math.cos(psi) - dz * Math.sin(psi);
        double z1 = u * Math.sin(psi) + dz * Math.cos(psi);

        // The positive y matches computePosition, so each orbit point equals the body's position
        // at that angle.
        return new Point3D(x1, dy, z1);
    }

    private void createOrbitSegment(Point3D p1, Point3D p2, PhongMaterial mat) {
        Point3D p = p2.subtract(p1);
        double d = p.magnitude();
        Point3D mid = p1.midpoint(p2);

        Point3D yAxis = Rotate.Y_AXIS;
        // The same alignment as the comet's segments: a Y-axis cylinder of length d at the
        // midpoint, turned by minus the angle between the segment and Y about segment × Y.
        Point3D angleAxis = p.crossProduct(yAxis);
        double angle = Math.acos(p.normalize().dotProduct(yAxis));

        Cylinder orbitPart = new Cylinder(0.25, d);
        orbitPart.setMaterial(mat);
        orbitPart.setTranslateX(mid.getX());
        orbitPart.setTranslateY(mid.getY());
        orbitPart.setTranslateZ(mid.getZ());
        
        // 円柱の軸(Y軸)を2点間の方向に合わせる
        Rotate r = new Rotate(-Math.toDegrees(angle), 0, 0, 0, angleAxis);
        orbitPart.getTransforms().add(r);

        orbitGroup.getChildren().add(orbitPart);
    }

    /**
     * 楕円軌道に基づく1フレーム分の天体の位置を計算する。
     * 
     * 楕円の方程式による行列・角度を用いた計算。
     */
    @Override
    protected void computePosition() {
        // Runs once per update; timeScale 0 halts the body and any other value scales the step of
        // speed degrees.
        currentAngle += speed * timeScale;

        // 1. 回転前の基準角 (0-360のうち現在角) に基づいた楕円座標を計算
        double t = Math.toRadians(currentAngle);
        double u = Math.cos(t) * a + offset; 
        double v = Math.sin(t) * b;

        // 2. パラメータ変換
        double pitchRad = Math.toRadians(pitch);   // 惑星の傾き
        double rotationRad = Math.toRadians(rotation);  // 軌道自体の回転 

        // 3. 計算プロセス (1)：まず Pitch (傾き) を適用
        // uは軌道面上のX成分、vを傾ける。
        y = v * Math.sin(pitchRad);    // 傾きによる上下振幅

        double zTemp = v * Math.cos(pitchRad);

        // 4. 計算プロセス (2)：軌道面自体の地理的な Rotation を適用 (軌道のズレ補正)
        x = u * Math.cos(rotationRad) - zTemp * Math.sin(rotationRad);  // Y軸を中心に回転

        z = u * Math.sin(rotationRad) + zTemp * Math.cos(rotationRad);
    }
}
