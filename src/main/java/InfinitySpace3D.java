/*
 * Builds and runs a JavaFX solar-system view. A depth-buffered 3D subscene holds the sun, planets,
 * dwarf planets, comets and hundreds of random small bodies. A transparent 2D subscene stacked
 * above it holds each body's text label, and a key guide sits on top of both. start builds the
 * scene, fills the universe, wires the keyboard and starts a timer that calls updateUniverse on
 * every frame. Key presses only change shared fields (angles, camera distance, time scale,
 * visibility flags, language) or push a setting to every body; the timer then copies the angles
 * and distance into the world rotations and the camera and lets each body update itself.
 */
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import javafx.animation.AnimationTimer;
import javafx.application.Application;
import javafx.geometry.Pos;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.PointLight;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;

/**
 * Key events and the AnimationTimer both run on the JavaFX application thread, so the fields below
 * are read and written without locking.
 */
public class InfinitySpace3D extends Application {

    // 表示サイズ
    public static int WIDTH = 1024; // ウインドウ幅
    /**
     * These are only the initial sizes; both subscenes are then bound to the main pane's size, so
     * resizing the window resizes them too.
     */
    public static int HEIGHT = 768; // ウインドウ高さ
    
	private StackPane paneMain = null; // メインシーン
    private SubScene subScene3D = null; // 3Dサブシーン
    private SubScene subScene2D = null; // 2Dサブシーン
    private Group pane3D = null; // 3Dサブシーンルートノード
    private Pane pane2D = null; // 2Dサブシーンルートノード

    private PerspectiveCamera camera; // カメラ

    // 宇宙空間の回転操作用オブジェクト
    private Rotate worldRotateX = new Rotate(0, Rotate.X_AXIS);
    /**
     * Both rotations are placed on pane3D in setupScene, so the whole world turns about its origin
     * while the camera stays on the Z axis.
     */
    private Rotate worldRotateY = new Rotate(0, Rotate.Y_AXIS);
    
    // カメラ操作変数
    private double camDist = 2000.0; // カメラ距離（ズーム用） 
    /**
     * Angles are in degrees and change in steps of 2 per arrow press with no limit; updateUniverse
     * copies them into worldRotateX/Y each frame.
     */
    private double currentRotX = 15.0;  // 俯角（X軸）
    private double currentRotY = 0.0; // 回転角（Y軸）

    /**
     * This multiplier is pushed to every body by applyTimeScale and kept between 0.01 and 50 by
     * the A and Z keys.
     */
    private double timeScale = 1.0;

    private VBox keyGuide = null; // キーガイド用
    private Text textTitle = new Text();
    private Text textMove = new Text();
    private Text textZoom = new Text();
    /**
     * Rewritten by applyTimeScale rather than by updateHUDTexts, because it must change on every A
     * or Z press.
     */
    private Text textSpeedInfo = new Text();
    private Text textLabel = new Text();
    private Text textHUDHidden = new Text();
    private Text textOrbitHidden = new Text();
    private Text textOrbitPlanet = new Text();
    private Text textOrbitElliptic = new Text();
    private Text textOrbitComet = new Text();
    private Text textLang = new Text();
    
    /**
     * The list holds bodies in the order addBody received them; per-frame updates, toggles, time
     * scale and language switches all iterate over it.
     */
    private List<CelestialBody> bodies = new ArrayList<>();

    private boolean showLabels = true; // ラベル表示のON/OFF用

    /**
     * Used only by key 0 and by addBody for new bodies; keys 1 to 3 flip bodies one by one without
     * touching it, so it can differ from what is shown.
     */
    private boolean showOrbits = false; // 軌道線表示のON/OFF用

    /**
     * Holds "ja" or "en"; changeLang switches between them.
     */
    private String lang = "ja";

    // 各天体データ
    private OortCloud oortCloud = null; // オールトの雲
    /**
     * Only spaceWind is advanced each frame; the Oort cloud and background sphere stay fixed once
     * built.
     */
    private SpaceWind spaceWind = null; // 宇宙風
    private MilkyWayImage milkyWay = null; // 銀河画像
    
    // 音楽再生用プレイヤー
    private MediaPlayer backgroundMusic;

    @Override
    public void start(Stage primaryStage) {       
        // Order matters: createUniverse adds to pane3D, which setupScene creates, and the key
        // handler below is attached to the scene that setupScene puts on the stage.
        setupScene(primaryStage);
        createUniverse();

        primaryStage.getScene().addEventHandler(KeyEvent.KEY_PRESSED, key -> {
            switch (key.getCode()) {
                // ラベル表示切替
                case SPACE:
                    showLabels = !showLabels;
                    // Every body gets the same flag, so labels hidden one way are all shown again
                    // together.
                    bodies.forEach(body -> body.setLabelVisible(showLabels));
                    break;
                // 1: 惑星軌道のON/OFFをトグル
                case DIGIT1, NUMPAD1:
                    // Keys 1 to 3 flip each body of the category from its own current state via
                    // toggleOrbitByCategory, leaving showOrbits unchanged.
                    toggleOrbitByCategory(CelestialBody.Category.PLANET);
                    break;
                // 2: 楕円軌道（惑星以外）のON/OFFをトグル
                case DIGIT2, NUMPAD2:
                    toggleOrbitByCategory(CelestialBody.Category.ELLIPTICAL);
                    break;
                // 3: 彗星軌道（惑星以外）のON/OFFをトグル
                case DIGIT3, NUMPAD3:
                    toggleOrbitByCategory(CelestialBody.Category.COMET);
                    break; 
                case DIGIT0, NUMPAD0: // 全天体の軌道線を一括ON/OFF
                    showOrbits = !showOrbits;
                    // Key 0 overrides any per-category state: all orbits take the newly flipped
                    // global flag.
                    bodies.forEach(body -> body.setOrbitVisible(showOrbits));
                    break;         
                // There is no clamp, so repeated presses keep adding 2 degrees; for example, 45
                // presses of DOWN add 90 degrees to the starting 15.
                case UP:    currentRotX -= 2.0; break;
                case DOWN:  currentRotX += 2.0; break;
                case LEFT:  currentRotY -= 2.0; break;
                case RIGHT: currentRotY += 2.0; break;
                case PAGE_UP:   
                    // Each press moves 100 units. From the starting 2000, 19 presses reach 100 and
                    // the 20th stops at the floor of 50.
                    camDist = Math.max(50, camDist - 100); 
                    break;
                case PAGE_DOWN:
                    camDist = Math.min(2000000, camDist + 100);
                    break;
                case L:
                    changeLang();
                    break;
                case H:
                	// Only the key guide is hidden; labels and the 3D view are unaffected.
                	keyGuide.setVisible(!keyGuide.isVisible());
                	break;
                case A: // 加速
                	// Each press multiplies by 1.2. Starting from 1.0, 21 presses give about 46
                	// and the 22nd would give about 55, so it is capped at 50.
                	timeScale *= 1.2;
                	if (timeScale > 50.0) timeScale = 50.0; // 上限
                	applyTimeScale();
                	break;
                case Z: // 減速
                	timeScale /= 1.2;
                	// The floor keeps the scale positive, so repeated Z presses can never stop or
                	// reverse the motion.
                	if (timeScale < 0.01) timeScale = 0.01;
                	applyTimeScale();
                	break;
            }
        });

        // handle runs once per rendered frame for the lifetime of the application; this timer is
        // never stopped.
        new AnimationTimer() {
            @Override
            public void handle(long now) {
                updateUniverse();
            }
        }.start();
        
        primaryStage.setTitle("Infinity Space 3D");
        // The stage is shown before the music is loaded, so a missing or broken sound file cannot
        // keep the window from appearing.
        primaryStage.show();

        // --- BGMの再生開始 ---
        try {
            // 音楽ファイル名
            String musicFileName = "Music_fx_deep_space_ambient_delicate_myste.wav";
            // A relative name is resolved against this class's package; since the class is in the
            // default package, this looks at the classpath root.
            URL resource = this.getClass().getResource(musicFileName);
            String musicUrl = null;

            if (resource != null) {
                // クラスパス（JARやIDEのresourcesフォルダ）から直接読み込めた場合
                musicUrl = resource.toExternalForm();
            } else {
                // プロジェクトのルートディレクトリ（実行ディレクトリ直下）から読み込みを試みる
                File file = new File(musicFileName);
                // The fallback path is relative to the working directory the program was started
                // from.
                if (file.exists()) {
                    musicUrl = file.toURI().toString();
                }
            }

            if (musicUrl != null) {
                Media sound = new Media(musicUrl);
                backgroundMusic = new MediaPlayer(sound);
                // The track loops forever at 20% volume for the whole run.
                backgroundMusic.setCycleCount(MediaPlayer.INDEFINITE);
                backgroundMusic.setVolume(0.2); // 20%の音量に設定
                backgroundMusic.play();         // 音楽スタート！
            } else {
                System.err.println("音楽ファイルが見つかりません: " + musicFileName);
            }
        } catch (Exception e) {
            // Any failure is only printed, and the program carries on without sound.
            System.err.println("BGMの読み込みに失敗しました: " + e.getMessage());
        }
    }

    /**
     * メインシーン・サブシーンの生成
     * ２系統の描画を行う
     * (1) 3Dサブシーン: 太陽系の描画
     * (2) 2Dサブシーン: 各天体のテキストラベル描画
     * @param primaryStage ステージ
     */
    private void setupScene(Stage primaryStage) {
    	// --- 3Dサブシーン作成（太陽系の描画） ---
    	paneMain = new StackPane();  
    	pane3D = new Group();
        // Rotations do not commute, so swapping the two entries in this list would change how the
        // arrow keys turn the view.
        pane3D.getTransforms().setAll(worldRotateY, worldRotateX);
        // The depth buffer flag makes nearer bodies hide farther ones.
        subScene3D = new SubScene(pane3D, WIDTH, HEIGHT, true, SceneAntialiasing.BALANCED); // サブシーン生成
        subScene3D.setFill(Color.BLACK); // サブシーン背景色
        subScene3D.widthProperty().bind(paneMain.widthProperty()); // 各天体の座標変換用
        subScene3D.heightProperty().bind(paneMain.heightProperty());
        // --- 2Dサブシーン（各天体のテキスト） ---
        pane2D = new Pane(); // ラベルレイヤー
        pane2D.prefWidthProperty().bind(paneMain.widthProperty());
        pane2D.prefHeightProperty().bind(paneMain.heightProperty());
        // This overlay has no depth buffer, and its transparent fill lets the 3D view show through
        // around the labels.
        subScene2D = new SubScene(pane2D, WIDTH, HEIGHT);
        subScene2D.setFill(Color.TRANSPARENT); // 背景色を透明に
        subScene2D.widthProperty().bind(paneMain.widthProperty());
        subScene2D.heightProperty().bind(paneMain.heightProperty());
        
        // --- 操作ガイド（左上に表示） ---
        keyGuide = new VBox();
        keyGuide.setPadding(new javafx.geometry.Insets(20));
        keyGuide.setMouseTransparent(true); // 背景の3D操作を邪魔しない
        keyGuide.setAlignment(Pos.TOP_LEFT);
        // The guide is cached as a bitmap because its text changes only on a language switch or a
        // time-scale change.
        keyGuide.setCache(true);
        keyGuide.setCacheHint(javafx.scene.CacheHint.QUALITY);
        
        // 共通のテキストスタイル
        String commonStyle = "-fx-fill: #C0C0C0; -fx-font-family: 'Courier New'; -fx-font-size: 11px; -fx-font-weight: bold;";
        // タイトル
        textTitle.setStyle(commonStyle + "-fx-fill: #00FF00;");
        textTitle.setText("--- CONTROLS ---");
     
        // 操作説明
        Stream.of(
        		textLang, 
        		textMove, 
        		textZoom, 
        		textLabel,
        		textHUDHidden, 
        		textOrbitHidden, 
        		textOrbitPlanet,
        		textOrbitElliptic, 
        		textOrbitComet,
        		textSpeedInfo)
        .forEach(t -> t.setStyle(commonStyle));
        
        // changeLang()で切り替わり、日本語表示で開始する
        lang = "en";
        // bodies is still empty here, so this call only fills the HUD texts; through
        // applyTimeScale it also writes the initial "1.00 x" speed line.
        changeLang(); // 初期化

        keyGuide.getChildren().addAll(textTitle,
        		textLang, 
        		textMove, 
        		textZoom,
                textLabel, 
                textHUDHidden, 
                textOrbitHidden,
                textOrbitPlanet, 
                textOrbitElliptic, 
                textOrbitComet,
                textSpeedInfo);

        // Later children of the StackPane are drawn above earlier ones: the 3D view, then the
        // labels, then the guide.
        paneMain.getChildren().addAll(subScene3D, subScene2D, keyGuide);
        StackPane.setAlignment(keyGuide, Pos.TOP_LEFT);

        // --- カメラ ---
        camera = new PerspectiveCamera(true);
        camera.setNearClip(0.1);
        // The far clip of 5,000,000 exceeds the largest camDist (2,000,000) plus the background
        // sphere's radius (400,000), so distant content stays inside the view range.
        camera.setFarClip(5000000.0);
        camera.setTranslateZ(-camDist);
        subScene3D.setCamera(camera);

        Scene scene = new Scene(paneMain, WIDTH, HEIGHT, true, SceneAntialiasing.BALANCED);
        scene.setFill(Color.BLACK);
        primaryStage.setScene(scene);
    }

    /**
     * 各天体の生成
     */
    private void createUniverse() {
    	// This Random provides the Gaussian draws below, while the uniform values come from
    	// Math.random.
    	final Random random = new Random();
        // 太陽 (中心)
        addBody(new SunBody(
        		"太陽", 
        		"Sun", 
        		15.0, 
        		"image/2k_sun.jpg", 
        		Color.ORANGE
        		));

        // 太陽のライト設定
        PointLight light = new PointLight(Color.WHITE);
        // The light is never translated, so it shines from pane3D's origin, which is the centre of
        // every orbit radius used below.
        pane3D.getChildren().add(light);
        // 環境光
        AmbientLight ambient = new AmbientLight(Color.rgb(50, 50, 50));
        // The ambient light keeps the unlit sides of bodies dim grey instead of fully black.
        pane3D.getChildren().add(ambient);

        // 各天体の生成と登録
        // --- 惑星の追加 ---
        addBody(new PlanetBody(
        		"水星", 
        		"Mercury", 
        		60.0, 
        		0.32, 
        		3.0, 
        		0.01,
        		"image/2k_mercury.jpg", 
        		Color.GRAY));
        addBody(new PlanetBody(
        		"金星", 
        		"Venus",
        		90.0, 
        		0.24, 
        		5.0, 
        		177.3,
                "image/2k_venus_atmosphere.jpg", 
                Color.GOLD));
        addBody(new PlanetBody(
        		"地球", 
        		"Earth", 
        		130.0, 
        		0.20, 
        		5.5, 
        		23.4,
                "image/2k_earth_daymap.jpg", 
                Color.SKYBLUE));
        addBody(new PlanetBody(
        		"火星", 
        		"Mars",
        		180.0, 
        		0.16, 
        		4.5, 
        		25.2,
                "image/2k_mars.jpg", 
                Color.ORANGERED));
        // 木星
        double jupiterOrbitRadius = 300.0;
        double jupiterOrbitSpeed = 0.10;
        double jupiterRadius = 12.0;
        double jupiterTilt = 3.1;
        double jupiterStartAngle = 12.0;
        // This constructor takes an extra start angle, and the trojan groups below are placed
        // relative to the same value.
        PlanetBody jupiter = new PlanetBody(
        		"木星", 
        		"Jupiter", 
        		jupiterOrbitRadius, 
        		jupiterOrbitSpeed, 
        		jupiterRadius, 
        		jupiterTilt,
                "image/2k_jupiter.jpg", 
                Color.WHEAT, 
                jupiterStartAngle);
        
        jupiter.addPlanetRing(1.2, 1.5, null, 0.000005);
        addBody(jupiter);
        // --- 木星と同じ軌道上の小天体群（木星から±60度） ---
        for (double side : new double[]{60, -60}) {
        	double trojanStartAngle = jupiterStartAngle + side;
            for (int i = 0; i < 200; i++) {
                // nextGaussian()*6-3 gives radii with mean 297 and spread 6; for example, a draw
                // of 0.5 gives 300.
                double r = jupiterOrbitRadius + (random.nextGaussian() * 6.0 - 3.0);
                // The names are empty and each size is between 0.1 and 0.3. Each angle offset has
                // mean -4 and spread 8 around the group centre.
                addBody(new PlanetBody(
                		"", 
                		"", 
                		r, 
                		jupiterOrbitSpeed,
                        0.1 + (Math.random() * 0.2), 
                        0.0, 
                        null, 
                        Color.DARKGRAY, 
                        trojanStartAngle + (random.nextGaussian() * 8.0 - 4.0)));
            }
        }

        // 土星
        PlanetBody saturn = new PlanetBody(
        		"土星", 
        		"Saturn", 
        		420.0, 
        		0.06,
                10.0, 
                26.7, 
                "image/Solarsystemscope_texture_2k_saturn.jpg",
                Color.KHAKI);
        // 土星（輪郭、リング）
        saturn.addPlanetRing(1.1, 2.3, "image/2k_saturn_ring_alpha.png", 0.1);
        addBody(saturn); 

        // 天王星 (ライトブルー)
        PlanetBody uranus = new PlanetBody(
        		"天王星", 
        		"Uranus", 
        		510.0, 
        		0.04,
        		8.0, 
        		97.8, 
        		null,
                Color.LIGHTBLUE);
        uranus.addPlanetRing(1.3, 2.0, null, 0.000015);
        addBody(uranus); 

        // 海王星 (深い青色)
        PlanetBody neptune = new PlanetBody(
        		"海王星", 
        		"Neptune", 
        		580.0, 
        		0.030, 
        		7.8, 
        		28.3, 
        		null,
                Color.CORNFLOWERBLUE);
       
        neptune.addPlanetRing(1.2, 1.6, null, 0.00002);
        addBody(neptune);

        // --- 準惑星・小惑星 ---
        // ★★ランダム配置の小惑星帯（火星と木星の間）
        for (int i = 0; i < 300; i++) {
            // 正規分布を使ってばらつきを出す（火星225、木星300の間）
            double r = 225.0 + random.nextGaussian() * 10.0;
            // The 300 belt bodies have radius mean 225 and spread 10, and a speed from 0.100 up to
            // 0.105. Because of the slight speed differences, they spread apart over time.
            addBody(new PlanetBody("", "", r, 0.10 + (Math.random() * 0.005), 0.80, 0.0, null, Color.GRAY));
        }

        addBody(new PlanetBody(
        		"ケレス", 
        		"Ceres", 
        		235, 
        		0.134, 
        		1.5, 
        		0.0,
        		null, 
        		Color.SILVER));

        addBody(new EllipticalBody(
        		"パラス", 
        		"Pallas", 
        		240, 
        		230, 
        		0.106, 
        		10, 
        		0, 
        		34.8,
                1.2, 
                null, 
                Color.rgb(180, 180, 200)));

        addBody(new EllipticalBody(
        		"冥王星", 
        		"Pluto", 
        		600, 
        		550, 
        		0.02, 
        		100, 
        		0, 
        		-17.0, 3.0, null, Color.LIGHTGRAY));
        addBody(new EllipticalBody(
        		"ハウメア", 
        		"Haumea", 
        		640, 
        		580, 
        		0.018, 
        		120,
        		200, 
        		-28.0, 
        		2.5, 
        		null, 
        		Color.WHITE));
        addBody(new EllipticalBody(
        		"マケマケ", 
        		"Makemake", 
        		680, 
        		650, 
        		0.016, 
        		80, 
        		45, 
        		-29.0, 2.6, null, Color.TOMATO));
        addBody(new EllipticalBody(
        		"エリス", 
        		"Eris", 
        		800, 
        		600, 
        		0.014, 
        		200, 
        		150, 
        		-44.0, 
        		2.8, 
        		null, 
        		Color.LIGHTYELLOW));
        
        addBody(new EllipticalBody(
        		"クワオアー", 
        		"Quaoar", 
        		720, 
        		700, 
        		0.012, 
        		50, 
        		20, 
        		-8.0, 
        		2.4, 
        		null, 
        		Color.CHOCOLATE));
        
        addBody(new EllipticalBody(
        		"オルクス", 
        		"Orcus", 
        		610, 
        		560, 
        		0.020, 
        		110, 
        		180, 
        		-20.0, 2.3, null, Color.DARKGRAY));
        // --- 彗星など ---
        addBody(new CometBody(
        		"ハレー彗星",
        		"Halley", 700,200, 0.15, 500,45,18.0, 1.2, Color.LIGHTBLUE));
        addBody(new CometBody(
        		"池谷・関彗星",
        		"Ikeya-Seki", 900,100, 0.10, 800,30,140.0, 1.5, Color.ALICEBLUE));
        addBody(new CometBody(
        		"６７Ｐ彗星",
        		"67P/C-G", 500, 300, 0.10, 200, 180, 7.0, 1.4, Color.LIGHTGREY));
        addBody(new CometBody(
        		"西村彗星",
        		"Nishimura", 600, 100, 0.125, 580, 10, 132.0, 1.10, Color.SPRINGGREEN));
        addBody(new CometBody(
        		"ＳＬ９彗星",
        		"Shoemaker-Levy 9", 320,150, 0.10, 100, 10, 5.0, 0.8, Color.MEDIUMPURPLE));
        addBody(new CometBody(
        		"百武彗星",
        		"Hyakutake", 
        		1200, 
        		150, 
        		0.20, 
        		1100,120, 124.0, 1.3, Color.AQUAMARINE)); 
        
        addBody(new CometBody(
        		"ヘール・ボップ彗星",
        		"Hale-Bopp", 
        		1000, 
        		300, 
        		0.125, 
        		900, 
        		280, 
        		89.0, 
        		2.5, 
        		Color.WHITE));
        
        addBody(new CometBody(
        		"ラヴジョイ彗星",
        		"Lovejoy", 800, 120, 0.225, 790, 15, 101.0, 1.0, Color.LIMEGREEN)); 
        addBody(new CometBody(
        		"オウムアムア",
        		"'Oumuamua", 20000, 200, 0.02, 10000, 60, 120.0, 0.5, Color.SADDLEBROWN)); 

        // --- 散乱円盤・遠方天体 ---
        // セドナ
        addBody(new EllipticalBody(
        		"セドナ", 
        		"Sedna", 
        		1500, 
        		800, 
        		0.004, 
        		1200, 
        		90, -11.0, 2.5, null, Color.ORANGE));
        
        // ザ・ゴブリン (TheGoblin)
        addBody(new EllipticalBody(
        		"ザ・ゴブリン", 
        		"The Goblin", 
        		10000, 
        		800, 
        		0.004, 
        		9000, 
        		300, 
        		11.6, 0.8, null, Color.DARKRED));

        addBody(new EllipticalBody(
        		"ドラック", 
        		"Drac", 
        		400, 
        		350, 
        		0.08, 
        		50, 
        		0, 
        		103.0, 
        		0.8, 
        		null, 
        		Color.DARKRED));
        
        // ★★スカッター・ディスク天体 (Scattered Disk Objects)
        for (int i = 0; i < 500; i++) {
            // aph is uniform from 600 up to 800, and inc is uniform from -10 to 10. The speed
            // 0.016*sqrt(580/aph) falls with distance; for example, aph 580 gives 0.016, and aph
            // 725 gives about 0.0143.
            double aph = 600.0 + (Math.random() * 200.0);
            double inc = (Math.random() - 0.5) * 20.0;
            // 公転速度は距離が遠いほど遅くなる
            addBody(new EllipticalBody(
            		"", 
            		"", 
            		aph, 
            		aph * 0.98, 
            		0.016 * Math.sqrt(580.0 / aph), 
            		aph * 0.02, 
            		Math.random() * 360, 
            		inc, 
            		0.8, null, Color.WHITESMOKE));
        }
        
        // OortCloud adds its 500 spheres to pane3D itself, and the object is not used again
        // afterward.
        oortCloud = new OortCloud(pane3D, 500);
        
        // 宇宙風
        spaceWind = new SpaceWind(pane3D, 100);
        
        // 銀河画像
        milkyWay = new MilkyWayImage(pane3D);
    }

    // 星系に各天体登録
    private void addBody(CelestialBody body) {
        // The list order here sets the order of updates. The node order also sets the label
        // stacking in pane2D.
        bodies.add(body);
        pane3D.getChildren().add(body.getNode());
        if (body.getOrbitGroup() != null) { // 軌道線があれば登録
            pane3D.getChildren().add(body.getOrbitGroup());
            // New orbit lines take the current global flag, so bodies added later match what key 0
            // last set.
            body.setOrbitVisible(showOrbits);
        }
        if (body.getTextLabel() != null) { // 各天体のテキストラベル
        	pane2D.getChildren().add(body.getTextLabel());
        	// Only bodies with a label receive the 3D subscene, which is bound to the main pane's
        	// size.
        	body.setSubScene3D(subScene3D);
        }
    }

    // タイマーによる空間の更新
    private void updateUniverse() {
        // カメラの向きと距離を更新
        worldRotateX.setAngle(currentRotX);
        worldRotateY.setAngle(currentRotY);
        // The camera sits at -camDist on Z, so a larger camDist moves it farther from the origin.
        camera.setTranslateZ(-camDist);

        // The value grows with zoom but never drops below 0.5. For example, camDist 3000 gives
        // 2.0, while 600 would give 0.4 and so becomes 0.5.
        double scale = Math.max(0.5, camDist / 1500.0);
        // 各天体の更新（ 座標、軌道線、テキストラベル）
        bodies.forEach(body -> 
        	body.update(currentRotX, currentRotY, camDist, scale)
        	);
        // 宇宙風
        if (spaceWind != null) { 
            // The null check covers frames that might run before createUniverse has built the
            // wind.
            spaceWind.updateSpaceWind();
        }
    }

    // 軌道線を管理対象ごとに処理するロジック
    private void toggleOrbitByCategory(CelestialBody.Category targetCategory) {
        bodies.stream()
                .filter(body -> body.getCategory() == targetCategory)
                .forEach(body -> {
                    // Each body flips from its own state, so bodies of one category can end up out
                    // of step with one another if key 0 changed only some of them earlier.
                    boolean currentVisible = body.getOrbitGroup().isVisible();
                    body.setOrbitVisible(!currentVisible);
                });
    }
    
    // 言語切替
    private void changeLang() {
    	// Any value other than "ja" becomes "ja", so the field can only ever hold the two values.
    	lang = "ja".equals(lang) ? "en": "ja";
    	updateHUDTexts();
    	// The labels follow the HUD. During setupScene the list is empty, so only the HUD changes
    	// then.
    	bodies.forEach(b -> b.updateLabelLanguage(lang));
    }
    
    // 言語の更新
    private void updateHUDTexts() {
    	// 言語
    	textLang.setText(lang.equals("ja")?
    			"L：English／Japanese" : 
    			"L: English／Japanese");
    	// カメラ操作
        textMove.setText(lang.equals("ja")?
        		"カーソルキー：カメラ回転操作 （Ｘ／Ｙ）":
        		"Arrow Keys: Rotate Camera (X/Y)");
        // ズーム
        textZoom.setText(lang.equals("ja")?
        		"PageUP/Down ：ズームイン／アウト" : 
        		"PageUP/Down: Zoom In/Out");
        // ラベル
        textLabel.setText(lang.equals("ja")?
        		"スペースキー：天体ラベル表示切替" : 
        		"Space: Toggle Planet Labels");
        // HUD
        textHUDHidden.setText(lang.equals("ja")?
        		"Ｈキー：UI表示／非表示" : 
        		"H: Show/Hide UI");
        // 軌道線
        textOrbitHidden.setText(lang.equals("ja")?
        		"0：軌道ライン全天体非表示" :
        		"0: Hide All Orbit Lines");
        textOrbitPlanet.setText(lang.equals("ja")?
        		"1：惑星軌道ライン表示" : 
        		"1: Show Planetary Orbit Lines");
        textOrbitElliptic.setText(lang.equals("ja")?
        		"2：楕円軌道天体 軌道ライン表示" : 
        		"2: Show Elliptical/Inclined Orbit Lines");
        textOrbitComet.setText(lang.equals("ja")?
        		"3：彗星軌道ライン表示" : 
        		"3: Show Comet Orbit Lines");
        // The speed line is the same in both languages, but it is rewritten here so that it is
        // filled on the first call.
        applyTimeScale();
    }
    
    // 公転速度の変更
    private void applyTimeScale() {
    	bodies.forEach(b -> b.setTimeScale(timeScale));
    	// Two decimals are shown; for example, one A press from 1.0 displays "Time Scale
    	// A-UP/Z-DOWN: 1.20 x".
    	textSpeedInfo.setText(String.format(
    		"Time Scale A-UP/Z-DOWN: %.2f x", timeScale));
    }
    
    public static void main(String[] args) {
        // launch creates an instance of this class and calls start on the JavaFX application
        // thread.
        launch(args);
    }
}
