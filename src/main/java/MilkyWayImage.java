/*
 * Wraps the scene in one huge sphere, textured on its inside, as a star background. The
 * constructor builds it, adds it to the given group and keeps no reference to it.
 */
import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.Sphere;
import javafx.scene.transform.Rotate;

public class MilkyWayImage {
    
	public MilkyWayImage(Group pane3D) {
        // 背景球を作成（半径を大きくして、惑星のずっと奥に配置）
    	Sphere milkyWaySphere = new Sphere(400000.0);
        PhongMaterial milkyWayMat = new PhongMaterial();
        
        try {
            // 画像をロード
            Image img = new Image("image/eso0932a.jpg");
            milkyWayMat.setDiffuseMap(img);
        } catch (Exception e) {
            System.err.println("MilkyWay texture load failed.");
        }
        
        // 拡散色と鏡面反射色の設定
        milkyWayMat.setDiffuseColor(new Color(0.25, 0.40, 0.40, 0.01));
        milkyWayMat.setSpecularColor(Color.BLACK);
        
        milkyWaySphere.setMaterial(milkyWayMat);
        
        // 球体を内側から見るようにカリング設定
        // 内側から見る場合は CullFace.FRONT を使用します
        milkyWaySphere.setCullFace(CullFace.FRONT);
        
        // 回転をかける
        Rotate rotY = new Rotate(180, Rotate.Y_AXIS);
        Rotate rotX = new Rotate(15, Rotate.X_AXIS);
        Rotate rotZ = new Rotate(60, Rotate.Z_AXIS);
        
        milkyWaySphere.getTransforms().addAll(rotY, rotX, rotZ);
        
        pane3D.getChildren().add(milkyWaySphere);
    }
}
