/*
 * Models a comet on a tilted, rotated ellipse; its node is a group holding a cylinder core and a
 * semi-transparent cylinder tail. computePosition advances the angle and writes x, y and z. update
 * then points the group's Y axis away from the origin and, within 1200 units of it, lengthens and
 * darkens the tail and pushes the whole group outward along its position vector. The orbit line is
 * built once from 256 cylinder segments whose points get that same outward push, so the drawn path
 * follows the displaced body rather than the raw ellipse.
 */
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Cylinder;
import javafx.scene.transform.Rotate;

/**
 * 彗星クラス
 */
public class CometBody extends CelestialBody {

    // 楕円軌道の定義点
    private double semiMajorAxis;
    private double semiMinorAxis;
    private double offset;    // 彗星は焦点からずれている場合が多いので、中心を物理的にスライド
    private double rotation;  // 軌道線の回転角
    /**
     * pitch and rotation are in degrees and are converted to radians at each use.
     */
    private double pitch;     // 俯角

    /**
     * Core radius; it also sizes the tail (10 times as long, 0.7 times as wide) and enters the
     * outward push as 25 + radius + 5.
     */
    private double radius;
    private Color diffuseColor;
    
    /**
     * 彗星の尾を表す3Dオブジェクト
     * 
     * 半透明の円柱形の尾
     */
    private Cylinder tail;
    
    /**
     * 尾の透明度を制御する
     * 
     * このMaterialは彗星固有のものであり、他の天体とは独立して制御される。
     */
    private PhongMaterial tailMaterial;
    
    /**
     * 尾の基本長さ（太陽からの距離に応じてスケールされる）
     */
    private double baseTailLength;

    public CometBody(String name, String nameEn, double semiMajorAxis, double semiMinorAxis,
            double speed, double offset, double rotation, double pitch,
            double radius, Color diffuseColor) {
        super(name, nameEn, speed);
        this.semiMajorAxis = semiMajorAxis;
        this.semiMinorAxis = semiMinorAxis;
        this.offset = offset;
        this.rotation = rotation;
        this.pitch = pitch;
        this.radius = radius;
        this.diffuseColor = diffuseColor;
        this.category = Category.COMET;
        
        // The fields must already be assigned here, since both builders read radius, colour and
        // the orbit shape.
        setupAppearance();
        buildOrbitLine();
    }

    private void setupAppearance() {
        // 核（彗星本体）と尾をまとめるグループを作成
        Group cometGroup = new Group();
        
        // 1. 彗星の核（コア）
        // 軸を Y 軸にするため、半径(radius) と 高さ(height) を指定
        // 彗星の核は少し楕円形に見せるため、高さを半径の1.5倍程度にする
        double coreHeight = radius * 1.5;
        // The cylinder's axis is Y, so the core is 1.5 × radius tall and its top sits radius ×
        // 0.75 above the group origin.
        Cylinder core = new Cylinder(radius, coreHeight);
        core.setMaterial(new PhongMaterial(diffuseColor));
        
        // 2. 彗星の尾（tail）
        baseTailLength = radius * 10.0; // 尾の基本長さ
        // 尾も軸を Y 軸 (上向き) に合わせる
        this.tail = new Cylinder(radius * 0.7, baseTailLength); 
        
        // 尾のマテリアル
        Color tailColor = diffuseColor.deriveColor(0, 1, 1, 0.4); // 本体と同色の半透明
        tailMaterial = new PhongMaterial(tailColor);
        tail.setMaterial(tailMaterial);
        
        // A cylinder is centred on its origin, so shifting by half the tail length plus half the
        // core height puts the tail's base on the core's top; radius 4 gives length 40 and a shift
        // of 20 + 3 = 23.
        tail.setTranslateY(baseTailLength / 2.0 + radius * 0.75); // 尾の底がコア（彗星本体）の上端に来るように配置
        
        // コア（彗星本体）と尾（彗星の尾）をグループに加えた後にnodeにセット
        cometGroup.getChildren().addAll(core, tail);
        // The group is the node that update rotates and translates, so the core and the tail move
        // together.
        this.node = cometGroup;
    }

    private void buildOrbitLine() {
        // name here is still nameJa, so a comet without a Japanese name, or with a non-positive
        // semi-major axis, gets no orbit line and its orbitGroup stays empty.
        if (name == null || name.isEmpty() || semiMajorAxis <= 0) return;
        
        this.category = Category.COMET;

        final int segments = 256;
        Color baseColor = (diffuseColor != null) ? diffuseColor : Color.WHITE;
        // An alpha of 0.01 keeps the line nearly transparent while keeping the body's hue.
        Color faintColor = Color.color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), 0.01);
        PhongMaterial faintMaterial = new PhongMaterial(faintColor);

        // 彗星の拡大・縮小を予測してセグメントを作成
        for (int i = 0; i < segments; i++) {
            // Each of the 256 steps spans 1.40625 degrees, and the last segment ends at 360, the
            // first segment's start, which closes the loop.
            double deg1 = (360.0 / segments) * i;
            double deg2 = (360.0 / segments) * (i + 1);
            
            // The points come from the displaced path, not the raw ellipse, so the line lines up
            // with where updateTailVisuals places the body.
            Point3D p1 = getFinalVisualPosition(Math.toRadians(deg1));
            Point3D p2 = getFinalVisualPosition(Math.toRadians(deg2));

            createOrbitSegment(p1, p2, faintMaterial);
        }
    }

    /**
     * 角度から最終的な3D空間上の座標を算出する（拡大処理を含む）
     */
    private Point3D getFinalVisualPosition(double t) {
        // 1. 基本座標の計算
        double u = Math.cos(t) * semiMajorAxis + offset;
        double v = Math.sin(t) * semiMinorAxis;
        
        double pitchRad = Math.toRadians(pitch);
        double rotationRad = Math.toRadians(rotation);
        
        // 傾き補正（Pitch）
        double y = -v * Math.sin(pitchRad);
        // The same pitch-then-rotation transform as computePosition, negated y included, so an
        // undisplaced point equals the body's raw position at that angle.
        double zTemp = v * Math.cos(pitchRad);
        
        // 地理的回転補正（Rotation）
        double x = u * Math.cos(rotationRad) - zTemp * Math.sin(rotationRad);
        double z = u * Math.sin(rotationRad) + zTemp * Math.cos(rotationRad);

        // 2. 拡大処理の判定
        // 彗星が近づくと輪を膨らませるため、各点が原点からどれだけ離れているかを計算
        double dist = Math.sqrt(x * x + y * y + z * z);
        // This value matches distEnd in updateTailVisuals; if the two differed, the line and the
        // body would drift apart near the origin.
        double startDistance = 1200.0; // update内のヒューリスティック
        
        // dist > 0 guards the division below; points at 1200 or beyond, or exactly at the origin,
        // come back unchanged.
        if (dist < startDistance && dist > 0) {
            double fade = (startDistance - dist) / startDistance;
            // Example: dist 600 with radius 4 gives fade 0.5, a push of (25 + 4 + 5) × 0.5 = 17
            // and a visualDist of 617, so the point is scaled by 617/600 along its direction from
            // the origin.
            double visualDist = dist + (25.0 + this.radius + 5.0) * fade;
            
            // 原点からの距離を visualDist に拡大したポイントを返す
            double scale = visualDist / dist;
            return new Point3D(x * scale, y * scale, z * scale);
        } else {
            return new Point3D(x, y, z);
        }
    }

    private void createOrbitSegment(Point3D p1, Point3D p2, PhongMaterial mat) {
        // The cylinder is built along Y, as tall as the segment and centred at the midpoint;
        // rotating it by minus the angle between the segment and Y, about segment × Y, turns its
        // axis onto the segment.
        Point3D p = p2.subtract(p1);
        double d = p.magnitude();
        Point3D mid = p1.midpoint(p2);
        Point3D yAxis = Rotate.Y_AXIS;
        Point3D angleAxis = p.crossProduct(yAxis);
        double angle = Math.acos(p.normalize().dotProduct(yAxis));

        // A radius of 0.25 keeps the line thin, and every segment shares the one material passed
        // in.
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
     * 尾を常に太陽と逆方向に向け、太陽に近づくほど尾を伸ばす。
     * 
     * 太陽から一定距離（updateTailVisuals参照）以上離れると尾は非表示になる。
     * 
     * @param rotX カメラのX軸回転角
     * @param rotY カメラのY軸回転角
     * @param camDist カメラ距離
     * @param zoomFactor ズーム倍率
     */
    @Override
    public void update(double rotX, double rotY, double camDist, double zoomFactor) {
        computePosition();
        // Unlike the base update, this one sets the node's translation inside updateTailVisuals,
        // after the orientation, so the outward push takes the place of the raw position.
        if (node != null) {
            // 彗星全体（ノード）を「太陽(0,0,0)」から見て自分の現在地と同じ方向に向ける
            updateTailOrientation();
            // 太陽距離に基づいて尾の長さを調整し、遠ざかったら非表示にする
            updateTailVisuals();
        }

        if (textLabel != null) {
            applyBillboard(rotX, rotY, camDist, zoomFactor);
        }
    }

    /**
     * 太陽からの距離に基づいて尾の見た目を調整する。
     * 
     * 以下を同時に行う：
     * 1. 尾の長さ調整（太陽に近いほど伸びる）
     * 2. 尾の透明度調整（近いほど濃くなる）
     * 3. 彗星をわずかに外側に浮かせる（太陽に近づいたときの本体と尾の長さ不一致対策）
     * 4. 太陽から distEnd 以上離れたら尾を非表示
     */
    private void updateTailVisuals() {
        // Distance of the raw orbit position from the origin, where the sun is placed.
        double distance = Math.sqrt(x * x + y * y + z * z);
        double distStart = 25.0; // 外側オフセットの基本量
        double distEnd = 1200.0;  // 完全に隠す距離
        
        // Inside 1200 units, fade runs linearly from 0 at the edge to 1 at the origin; distance
        // 600 gives 0.5.
        if (distance < distEnd) {
            // どれだけ距離が詰まっているか (0.0:遠いもの 〜 1.0:近いもの)
            double fade = (distEnd - distance) / distEnd;
            tail.setVisible(true);
            
            // 1. 尾の伸縮
            double tailScale = fade * 1.5;
            // scaleY stretches the tail about its own centre, up to 1.5 times the base length at
            // the origin; at fade 0.5 the factor is 0.75.
            tail.setScaleY(tailScale);
            
            // 2. 尾の配置（先端が常に外側へ）
            double finalHeight = baseTailLength * tailScale / 2.0 + radius * 0.75;
            // Scaling keeps the centre fixed, so the translation is recomputed to keep the base on
            // the core's top; radius 4 at fade 0.5 gives 40 × 0.75 / 2 + 3 = 18.
            tail.setTranslateY(finalHeight);
            
            // 3. 彗星本体のIN・OUT（長さ不一致補正）
            // 太陽に近づくと彗星本体が太陽方向へ突っ込むのを防ぐため外側へオフセット
            if (distance > 0) {
                // 単純な移動ではなくスカラー倍を用いて斜め方向での不整合を防止する
                double compensation = (distStart + this.radius + 5.0) * fade;
                // Scaling x, y and z by one factor moves the body straight out along its direction
                // from the origin; distance 600, radius 4 and fade 0.5 give (600 + 17) / 600.
                double scale = (distance + compensation) / distance;
                
                node.setTranslateX(x * scale);
                node.setTranslateY(y * scale);
                node.setTranslateZ(z * scale);
            }
            
            // 4. 透明度
            double alpha = 0.05 + fade * 0.3;
            // Alpha rises from 0.05 at 1200 units to 0.35 at the origin, and fade 0.5 gives 0.2;
            // only this comet's own tail material is changed.
            tailMaterial.setDiffuseColor(diffuseColor.deriveColor(0, 1, 1, alpha));
        } else {
            // 5. 非表示処理
            tail.setVisible(false);
            // 補正をリセットし、元の軌道座標へ戻す
            node.setTranslateX(x);
            // Without this reset, a comet leaving the 1200-unit zone would keep the outward offset
            // from its last close frame.
            node.setTranslateY(y);
            node.setTranslateZ(z);
        }
    }

    /**
     * 尾の向きを太陽から遠ざかる方向に設定する。
     * 
     * 太陽は(0, 0, 0)と想定し、太陽から彗星の現在位置へ向かう方向にノードのY軸を合わせる。
     */
    private void updateTailOrientation() {
        // 太陽(0,0,0)から彗星への方向ベクトルを正規化
        Point3D direction = new Point3D(x, y, z).normalize();
        
        // Y軸（デフォルトの円柱の向き）から目的の方向へ回転させる回転軸と角度を計算
        Point3D yAxis = Rotate.Y_AXIS;
        // Y × direction is the axis that turns the group's local Y, where the tail sits, onto the
        // outward direction, and the acos of their dot product is that turn in degrees.
        Point3D rotationAxis = yAxis.crossProduct(direction);
        double rotationAngle = Math.toDegrees(Math.acos(yAxis.dotProduct(direction)));
        
        // 外積の大きさがゼロの場合は回転軸が定義できないので回転を更新しない
        if (rotationAxis.magnitude() > 1e-6) {
            // Setting the axis and the angle replaces the node's previous rotate value each frame
            // rather than adding to it.
            node.setRotationAxis(rotationAxis);
            node.setRotate(rotationAngle);
        }
    }

    /**
     * Called once per update, so the angle moves by speed × timeScale degrees per frame; timeScale
     * 0 freezes the comet and a negative value runs it backward.
     */
    @Override
    protected void computePosition() {
        // アニメーションさせるなら角度を進める
        currentAngle += speed * timeScale;

        // 1. 回転前の基準角 (0-360) に基づいた楕円座標を計算
        double t = Math.toRadians(currentAngle);
        // offset shifts the ellipse centre along the orbit plane's u axis before the tilt and the
        // rotation are applied.
        double u = Math.cos(t) * semiMajorAxis + offset; 
        double v = Math.sin(t) * semiMinorAxis;

        // 2. パラメータ変換
        // 角度は全て「度数法」で定義されているため、毎回 Radian に変換する
        double phi = Math.toRadians(pitch); // 惑星の傾き (Inclination)
        double psi = Math.toRadians(rotation); // 軌道自体の回転 (Rotation)

        // 3. 計算プロセス (1)：まず Pitch (傾き) を適用
        // u は軌道面上のX軸成分なのでそのまま、v を傾ける
        y = -v * Math.sin(phi);
        double zTemp = v * Math.cos(phi); 

        // 4. 計算プロセス (2)：軌道面自体の地理的な Rotation を適用 (軌道のズレ補正)
        x = u * Math.cos(psi) - zTemp * Math.sin(psi);
        // This turns the plane about the Y axis, so the y from the pitch step is left unchanged.
        z = u * Math.sin(psi) + zTemp * Math.cos(psi);
    }
}
