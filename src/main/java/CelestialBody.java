/*
 * Base for bodies that move through the 3D scene; subclasses supply computePosition, which writes
 * x, y and z from currentAngle, speed and timeScale, and they build the node and the orbit
 * segments. Each frame the caller invokes update, which computes the position, moves the node
 * there and then places the name label at the node's scene coordinates. The constructor prepares
 * the label, the hidden orbit group and the starting angle. Language, visibility, category and
 * time scale can be switched at any time afterwards.
 */
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.SubScene;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * 3D空間の天体。親クラス
 */
public abstract class CelestialBody {

    public enum Category {
        PLANET,
        ELLIPTICAL,
        COMET
    }

    /**
     * The subclass constructors shown overwrite this default with their own category.
     */
    protected Category category = Category.PLANET;

    protected Node node;

    protected Text textLabel; // 天体の名前ラベル
    protected String name;
    protected String nameJa;
    protected String nameEn;
    protected Group orbitGroup; 
    protected SubScene subScene3D;

    // 3D空間︔座標 現在の位置
    protected double x, y, z;
    /**
     * In the shown subclasses this many degrees, multiplied by timeScale, are added to
     * currentAngle on each update; e.g. speed 0.5 at timeScale 2 advances 1 degree per call.
     */
    protected double speed; // 移動速度（角度）
    protected double currentAngle;
    protected double timeScale = 1.0; // タイムスケール (0.0=一時停止、1.0=通常速度)

    // 親クラス CelestialBody のオーバーロードコンストラクタ
    public CelestialBody(String nameJa, String nameEn, double speed) {
        // Passing -1 makes the body start at a random angle.
        this(nameJa, nameEn, speed, -1);
    }

    public CelestialBody(String nameJa, String nameEn, double speed, double initialAngle) {
        this.nameJa = nameJa;
        this.nameEn = nameEn;
        // The label starts in Japanese, and it is only created when nameJa is non-null and
        // non-empty.
        this.name = nameJa; // デフォルト日本語; 
        this.speed = speed;

        // -1 は「初期角を指定しない」の意味で、ランダムな角度から開始する
        if (initialAngle != -1) {
            this.currentAngle = initialAngle;
        } else {
            // Math.random() * 360 gives a value in [0, 360).
            this.currentAngle = Math.random() * 360;
        }

        if (name != null && !name.isEmpty()) {
            this.textLabel = new Text(name);
            this.textLabel.setFont(new Font("Arial", 10));
            this.textLabel.setScaleX(1.2);
            this.textLabel.setFill(Color.web("#00FFFF", 0.6));
        }

        // The group is created even when no segments are added to it, so getOrbitGroup and
        // setOrbitVisible never see null; it stays hidden until setOrbitVisible(true).
        this.orbitGroup = new Group(); 
        this.orbitGroup.setVisible(false); 
    }

    /**
     * 位置更新を行う。subsceneがなくても座標計算は行う。
     */
    public void update(double rotX, double rotY, double camDist, double zoomFactor) {
        // The position must be computed first, because the translate calls below copy the freshly
        // written x, y and z onto the node.
        computePosition();
        if (node != null) {
            node.setTranslateX(x);
            node.setTranslateY(y);
            node.setTranslateZ(z);
        }
        if (textLabel != null) {
            applyBillboard(rotX, rotY, camDist, zoomFactor);
        }
    }

    /**
     * 子クラスが位置計算を実装するためのメソッド
     */
    protected abstract void computePosition();

    /**
     * ビルボード処理
     * 天体の動く座標に合わせてラベルを動かすことで 3D空間のラベルを 2D的（常にカメラ正面）に表示する 
     */
    protected void applyBillboard(double rotX, double rotY, double camDist, double zoomFactor) {
        // Nothing happens until both label and node exist and the label has been added to a
        // parent.
        if (textLabel != null && node != null && textLabel.getParent() != null) {
            // 1. シーン上の天体の「現在の絶対座標」をリアルタイムで取得
            // (ノードに対して既に適用されている回転や、カメラの操作もすべて考慮されます)
            Point3D scenePos = node.localToScene(Point3D.ZERO, true);

            // 2. 手に入れた「絶対座標」に、ラベルをそのまま配置する
            textLabel.setTranslateX(scenePos.getX());
            // The label sits 15 units above the body's scene position, with its Z fixed at 0.
            textLabel.setTranslateY(scenePos.getY() - 15); // オブジェクトの上に浮き上がらせる
            textLabel.setTranslateZ(0); // カメラを向かせるため「Z=0」
        }
    }

    public Node getNode() { return this.node; }
    public Text getTextLabel() { return this.textLabel; }
    public Group getOrbitGroup() { return this.orbitGroup; }

    /**
     * ラベルの言語を変更する
     */
    public void updateLabelLanguage(String lang) {
        if (this.textLabel == null) return;
        // Only the exact string "ja" selects Japanese; any other value, including null, selects
        // the English name.
        this.name = "ja".equals(lang) ? nameJa : nameEn;
        this.textLabel.setText(this.name);
    }

    /**
     * 星名ラベルの表示設定
     */
    public void setLabelVisible(boolean visible) {
        if (textLabel != null) {
            this.textLabel.setVisible(visible);
        }
    }

    public void setOrbitVisible(boolean visible) {
        if (orbitGroup != null) {
            orbitGroup.setVisible(visible); 
        }
    }

    public void setSubScene3D(SubScene subScene3D) {
        this.subScene3D = subScene3D;
    }

    public void setCategory(Category category) {
        this.category = category;
    }


    public Category getCategory() {
        return this.category;
    }

    /**
     * タイムスケールを設定する
     * 
     * @param timeScale 0.0=一時停止、1.0=通常速度、2.0=2倍速など
     */
    public void setTimeScale(double timeScale) {
        this.timeScale = timeScale;
    }

}
