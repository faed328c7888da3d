/*
 * Shows a scrollable, single-choice list of labelled color swatches and reports which color is
 * chosen. The outer view's constructor fills colorItems with fixed color and label pairs, builds
 * one ColorItemView per entry inside a ScrollView, and stacks those rows in list order. colorItems
 * and colorItemViews are parallel lists: the same index names an entry and its row, and
 * selectedIndex points into both. A click on a row moves the highlight, updates selectedIndex and,
 * if colorChangedListener is set, passes it the opaque color from getCurrentColor.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

import java.util.ArrayList;

/**
 * Everything is built once in the constructor, and no method adds or removes entries later, so the
 * two lists keep the same length and order for the life of the view.
 */
public class ADE20K_ColorListView extends ConstraintLayout
{
    /**
     * The only child added directly to this layout; it scrolls colorContainer when the rows are
     * taller than the view.
     */
    public ScrollView scrollView;
    /**
     * A ScrollView holds a single direct child, so all rows go into this container rather than
     * into scrollView itself.
     */
    public ConstraintLayout colorContainer = null;

    /**
     * Entries in display order; an entry's index here is also the index of its row in
     * colorItemViews and the value kept in selectedIndex.
     */
    public ArrayList<ColorItem> colorItems;
    /**
     * Filled in the same loop that reads colorItems, so colorItemViews.get(k) always shows the
     * color and text of colorItems.get(k).
     */
    public ArrayList<ColorItemView> colorItemViews;

    /**
     * Starts at 0, so the first entry is highlighted and returned by getCurrentColor before any
     * click. Only the click handler moves the highlight along with this value; writing the field
     * directly changes getCurrentColor alone. A value outside 0 to size minus 1 makes
     * getCurrentColor throw from ArrayList.get.
     */
    public int selectedIndex = 0;

    /**
     * Rounded backing shape for a row: a partly transparent fill, plus a white outline while
     * highlighted is true.
     */
    public class BackgroundView extends View
    {
        /**
         * Read only in onDraw; ColorItemView.setSelected writes it and then calls invalidate so
         * the change reaches the screen.
         */
        public boolean highlighted = false;

        public BackgroundView(Context context)
        {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The path and paint are rebuilt on every draw from the current width and height, so
            // the shape follows any resize without keeping extra state.
            Path path = new Path();
            float cornerRadius = ConstraintTool.dpToPx(3, getContext());
            path.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CCW);
            // Clipping before any drawing keeps both the base drawing and the strokes inside the
            // rounded corners. A stroke is centred on the path, so the outer half of each stroke
            // is cut off and the visible outline is about half the stroke width.
            canvas.clipPath(path);

            // Runs after the clip, so any background set on this view is also cut to the rounded
            // shape.
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // FILL_AND_STROKE fills the shape and also strokes its edge with the width set below;
            // the top byte 0x60 of the color is below 0xFF, so whatever lies under the row shows
            // through.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(0x60101010);
            paint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));
            canvas.drawPath(path, paint);

            // The same paint object is reused with only style and color changed, so the white
            // outline keeps the round join, round cap and stroke width set above.
            if(highlighted)
            {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * One list row made of a BackgroundView, a color swatch view and a TextView label, each given
     * a generated id so the constraint calls in the constructor can refer to them.
     */
    public class ColorItemView extends ConstraintLayout
    {
        public BackgroundView background;
        public View colorSwatch;
        public TextView label;

        public boolean selected = false;

        public ColorItemView(Context context)
        {
            super(context);

            // Added first so the swatch and label, added after it, are drawn on top; a ViewGroup
            // draws its children in the order they were added unless their elevation differs.
            background = new BackgroundView(context);
            background.setId(View.generateViewId());
            addView(background);

            colorSwatch = new View(context);
            colorSwatch.setId(View.generateViewId());
            addView(colorSwatch);

            label = new TextView(context);
            label.setId(View.generateViewId());
            label.setTextColor(0xffcccccc);
            label.setTextSize(12);
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            label.getPaint().setFakeBoldText(false);
            addView(label);

            // sides: 1 left, 2 right, 3 top, 4 bottom
            ConstraintSet constraintSet = new ConstraintSet();
            {
                constraintSet.connect(background.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                constraintSet.connect(background.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                constraintSet.connect(background.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                constraintSet.connect(background.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

                constraintSet.connect(colorSwatch.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                constraintSet.connect(colorSwatch.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
                constraintSet.connect(colorSwatch.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(5, getContext()));
                constraintSet.constrainHeight(colorSwatch.getId(), ConstraintTool.dpToPx(20, getContext()));

                constraintSet.connect(label.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                constraintSet.connect(label.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
                constraintSet.connect(label.getId(), ConstraintSet.TOP, colorSwatch.getId(), ConstraintSet.BOTTOM, 0);
                constraintSet.connect(label.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            }
            constraintSet.applyTo(this);
            setConstraintSet(null);
        }

        /**
         * Copies the flag to the background and invalidates it, because the background reads
         * highlighted only inside onDraw; without the invalidate the outline would not change
         * until some other redraw.
         */
        @Override
        public void setSelected(boolean selected)
        {
            this.selected = selected;
            background.highlighted = selected;
            background.invalidate();
        }

        /**
         * Sets the swatch exactly as given; the constructor passes table values OR-ed with
         * 0xFF000000 because every table value has a zero top byte, and a zero alpha would draw
         * nothing.
         */
        public void setColor(int color)
        {
            colorSwatch.setBackgroundColor(color);
        }

        public void setText(String text)
        {
            label.setText(text);
        }
    }

    /**
     * Forces the top byte to 0xFF so the result is opaque even though the table values carry a
     * zero alpha byte; for the first entry, 0x0006E6E6 | 0xFF000000 gives 0xFF06E6E6.
     */
    public int getCurrentColor()
    {
        return colorItems.get(selectedIndex).color | 0xFF000000;
    }

    /**
     * Callback for selection changes; it fires on every row click, including a click on the row
     * that was already selected.
     */
    public interface ColorDidChangedInterface
    {
        void onColorChanged(int color);
    }

    /**
     * While null, clicks still move the highlight and selectedIndex, but no one is notified.
     */
    public ColorDidChangedInterface colorChangedListener = null;

    public ADE20K_ColorListView(Context context)
    {
        super(context);

        // The order of these additions is the order of rows on screen and of the indexes stored in
        // selectedIndex, so inserting or removing an entry shifts every later index. Each text
        // becomes a row label and also sets that row's size value in the loop at the end of the
        // constructor.
        colorItems = new ArrayList<>();

        colorItems.add(new ColorItem(0x0006E6E6, "天空", "sky"));

        colorItems.add(new ColorItem(0x00503232, "地板、地面", "floor、flooring"));

        colorItems.add(new ColorItem(0x00A09614, "沙滩、沙子", "sand"));

        colorItems.add(new ColorItem(0x000907E6, "海", "sea"));

        colorItems.add(new ColorItem(0x00FF1F00, "小路", "path"));

        colorItems.add(new ColorItem(0x0004C803, "树", "tree"));

        colorItems.add(new ColorItem(0x008C8C8C, "道路、路线", "road、route"));

        colorItems.add(new ColorItem(0x0004FA07, "草", "grass"));

        colorItems.add(new ColorItem(0x00787846, "地球、土地", "earth、ground"));

        colorItems.add(new ColorItem(0x008FFF8C, "山峰", "mountain、mount"));

        colorItems.add(new ColorItem(0x00CCFF04, "植物、植被", "plant、flora、plant life"));

        colorItems.add(new ColorItem(0x003DE6FA, "水", "water"));

        colorItems.add(new ColorItem(0x0000E0FF, "瀑布", "waterfall、falls"));

        colorItems.add(new ColorItem(0x000BC8C8, "河流", "river"));

        colorItems.add(new ColorItem(0x000ABED4, "湖", "lake"));

        colorItems.add(new ColorItem(0x00FF5200, "桥", "bridge、span"));

        colorItems.add(new ColorItem(0x00FF0000, "花", "flower"));

        colorItems.add(new ColorItem(0x00FF6600, "山丘", "hill"));

        colorItems.add(new ColorItem(0x00FF00FF, "简陋的小屋、小屋", "hovel、hut、hutch、shack、shanty"));

        colorItems.add(new ColorItem(0x00FF09E0, "房子", "house"));

        colorItems.add(new ColorItem(0x00FFEB00, "船、轮船", "ship"));

        colorItems.add(new ColorItem(0x0008B8AA, "喷泉", "fountain"));

        colorItems.add(new ColorItem(0x007009FF, "田野", "field"));

        colorItems.add(new ColorItem(0x00FF290A, "岩石、石头", "rock、stone"));

        colorItems.add(new ColorItem(0x00FF3D06, "栏杆、扶手", "railing、rail"));

        colorItems.add(new ColorItem(0x00FFB806, "栅栏、围栏", "fence、fencing"));

        colorItems.add(new ColorItem(0x00FF0829, "柱子、支柱", "column、pillar"));

        colorItems.add(new ColorItem(0x0000A3FF, "水槽", "sink"));

        colorItems.add(new ColorItem(0x00FFE000, "楼梯、台阶", "stairs、steps"));

        colorItems.add(new ColorItem(0x001F00FF, "楼梯、楼梯", "stairway、staircase"));

        colorItems.add(new ColorItem(0x00C2FF00, "长凳", "bench"));

        colorItems.add(new ColorItem(0x000052FF, "棕榈树", "palm、palm tree"));

        colorItems.add(new ColorItem(0x00ADFF00, "船", "boat"));

        colorItems.add(new ColorItem(0x0000FF99, "闩", "bar"));

        colorItems.add(new ColorItem(0x00FFB8B8, "塔", "tower"));

        colorItems.add(new ColorItem(0x000047FF, "路灯、街灯", "streetlight、street lamp"));

        colorItems.add(new ColorItem(0x0000C2FF, "土地、地面", "land、ground、soil"));

        colorItems.add(new ColorItem(0x00007AFF, "楼梯扶手、栏杆", "bannister、banister、balustrade、balusters、handrail"));

        colorItems.add(new ColorItem(0x0000D6FF, "凳子", "stool"));

        colorItems.add(new ColorItem(0x00FF0070, "桶、木桶", "barrel、cask"));

        colorItems.add(new ColorItem(0x005CFF00, "篮子、提篮", "basket、handbasket"));

        colorItems.add(new ColorItem(0x0070E0FF, "帐篷、可折叠的住所", "tent、collapsible shelter"));

        colorItems.add(new ColorItem(0x00FF008F, "阶梯、楼梯", "step、stair"));

        colorItems.add(new ColorItem(0x004700FF, "码头、栈桥、船坞", "pier、wharf、wharfage、dock"));

        colorItems.add(new ColorItem(0x00F500FF, "锅、花盆", "pot、flowerpot"));

        colorItems.add(new ColorItem(0x00FF007A, "动物、有生命的生物、野兽、生物", "animal、animate being、beast、brute、creature、fauna"));

        colorItems.add(new ColorItem(0x0096053D, "人、个体、某人、凡人、灵魂", "person、individual、someone、somebody、mortal、soul"));

        colorItems.add(new ColorItem(0x00787878, "墙", "wall"));

        colorItems.add(new ColorItem(0x00B47878, "建筑、大厦", "building、edifice"));

        colorItems.add(new ColorItem(0x00787850, "天花板", "ceiling"));

        colorItems.add(new ColorItem(0x00CC05FF, "床", "bed"));

        colorItems.add(new ColorItem(0x00E6E6E6, "窗玻璃、窗户", "windowpane、window"));

        colorItems.add(new ColorItem(0x00E005FF, "橱柜", "cabinet"));

        colorItems.add(new ColorItem(0x00EBFF07, "人行道", "sidewalk、pavement"));

        colorItems.add(new ColorItem(0x0008FF33, "门、双开门", "door、double door"));

        colorItems.add(new ColorItem(0x00FF0652, "桌子", "table"));

        colorItems.add(new ColorItem(0x00FF3307, "窗帘、帘子、帷幕", "curtain、drape、drapery、mantle、pall"));

        colorItems.add(new ColorItem(0x00CC4603, "椅子", "chair"));

        colorItems.add(new ColorItem(0x000066C8, "汽车、机器、轿车", "car、auto、automobile、machine、motorcar"));

        colorItems.add(new ColorItem(0x00FF0633, "绘画、图片", "painting、picture"));

        colorItems.add(new ColorItem(0x000B66FF, "沙发、长沙发、躺椅", "sofa、couch、lounge"));

        colorItems.add(new ColorItem(0x00FF0747, "书架", "shelf"));

        colorItems.add(new ColorItem(0x00DCDCDC, "镜子", "mirror"));

        colorItems.add(new ColorItem(0x00FF095C, "地毯", "rug、carpet、carpeting"));

        colorItems.add(new ColorItem(0x0008FFD6, "扶手椅", "armchair"));

        colorItems.add(new ColorItem(0x0007FFE0, "座位", "seat"));

        colorItems.add(new ColorItem(0x000AFF47, "书桌", "desk"));

        colorItems.add(new ColorItem(0x0007FFFF, "衣柜、壁橱、储藏柜", "wardrobe、closet、press"));

        colorItems.add(new ColorItem(0x00E0FF08, "台灯", "lamp"));

        colorItems.add(new ColorItem(0x006608FF, "浴缸、沐浴缸、浴盆", "bathtub、bathing tub、bath、tub"));

        colorItems.add(new ColorItem(0x00FFC207, "靠垫", "cushion"));

        colorItems.add(new ColorItem(0x00FF7A08, "基座、底座、支架", "base、pedestal、stand"));

        colorItems.add(new ColorItem(0x0000FF14, "盒子", "box"));

        colorItems.add(new ColorItem(0x00FF0599, "招牌、标志", "signboard、sign"));

        colorItems.add(new ColorItem(0x000633FF, "抽屉柜、抽屉、梳妆台", "chest of drawers、chest、bureau、dresser"));

        colorItems.add(new ColorItem(0x00EB0CFF, "柜台", "counter"));

        // Colors are not unique: this value also appears for an earlier entry, so a color alone
        // does not identify a row; getCurrentColor would return the same value for either one.
        colorItems.add(new ColorItem(0x008C8C8C, "摩天大楼", "skyscraper"));

        colorItems.add(new ColorItem(0x00FA0A0F, "壁炉、炉床、明火炉", "fireplace、hearth、open fireplace"));

        colorItems.add(new ColorItem(0x0014FF00, "冰箱、冰柜", "refrigerator、icebox"));

        colorItems.add(new ColorItem(0x001FFF00, "看台、有盖看台", "grandstand、covered stand"));

        colorItems.add(new ColorItem(0x0099FF00, "跑道", "runway"));

        colorItems.add(new ColorItem(0x000000FF, "展示柜、橱窗、展示架", "case、display case、showcase、vitrine"));

        colorItems.add(new ColorItem(0x00FF4700, "台球桌、斯诺克桌", "pool table、billiard table、snooker table"));

        colorItems.add(new ColorItem(0x0000EBFF, "枕头", "pillow"));

        colorItems.add(new ColorItem(0x0000ADFF, "纱门、纱窗", "screen door、screen"));

        colorItems.add(new ColorItem(0x0000FFF5, "书架", "bookcase"));

        colorItems.add(new ColorItem(0x00003DFF, "百叶窗、屏风", "blind、screen"));

        colorItems.add(new ColorItem(0x0000FF70, "咖啡桌、鸡尾酒桌", "coffee table、cocktail table"));

        colorItems.add(new ColorItem(0x0000FF85, "厕所、茅房、坑位、马桶", "toilet、can、commode、crapper、pot、potty、stool、throne"));

        colorItems.add(new ColorItem(0x00FFA300, "书", "book"));

        colorItems.add(new ColorItem(0x00008FFF, "台面", "countertop"));

        colorItems.add(new ColorItem(0x0033FF00, "炉灶、厨房炉灶", "stove、kitchen stove、range、kitchen range、cooking stove"));

        colorItems.add(new ColorItem(0x0000FF29, "厨房中间的工作台", "kitchen island"));

        colorItems.add(new ColorItem(0x0000FFAD, "计算机、计算设备", "computer、computing machine、computing device、data processor、electronic computer、information processing system"));

        colorItems.add(new ColorItem(0x000A00FF, "转椅", "swivel chair"));

        colorItems.add(new ColorItem(0x00FF5C00, "街机", "arcade machine"));

        colorItems.add(new ColorItem(0x00FF00F5, "公共汽车", "bus、autobus、coach、charabanc、double-decker、jitney、motorbus、motorcoach、omnibus、passenger vehicle"));

        colorItems.add(new ColorItem(0x00FF0066, "毛巾", "towel"));

        colorItems.add(new ColorItem(0x00FFAD00, "灯、光源", "light、light source"));

        colorItems.add(new ColorItem(0x00FF0014, "卡车、货车", "truck、motortruck"));

        colorItems.add(new ColorItem(0x00001FFF, "枝形吊灯、吊灯", "chandelier、pendant、pendent"));

        colorItems.add(new ColorItem(0x0000FF3D, "遮阳篷、阳光遮盖物、遮阳百叶窗", "awning、sunshade、sunblind"));

        colorItems.add(new ColorItem(0x00FF00CC, "展台、小隔间、小亭子、货摊", "booth、cubicle、stall、kiosk"));

        colorItems.add(new ColorItem(0x0000FFC2, "电视接收器、电视", "television receiver、television、television set、tv、tv set、idiot box、boob tube、telly、goggle box"));

        colorItems.add(new ColorItem(0x0000FF52, "飞机、航空器、飞行器", "airplane、aeroplane、plane"));

        colorItems.add(new ColorItem(0x00000AFF, "泥地赛道", "dirt track"));

        colorItems.add(new ColorItem(0x000070FF, "服装、穿着的服装、服饰", "apparel、wearing apparel、dress、clothes"));

        colorItems.add(new ColorItem(0x0000FFA3, "自动扶梯", "escalator、moving staircase、moving stairway"));

        colorItems.add(new ColorItem(0x00FF9900, "脚凳、小凳子、蒲团、抱枕", "ottoman、pouf、pouffe、puff、hassock"));

        colorItems.add(new ColorItem(0x0000FF0A, "瓶子", "bottle"));

        colorItems.add(new ColorItem(0x00FF7000, "自助餐柜台、柜台、餐具柜", "buffet、counter、sideboard"));

        colorItems.add(new ColorItem(0x008FFF00, "海报、张贴、广告牌、通知、账单、卡片", "poster、posting、placard、notice、bill、card"));

        colorItems.add(new ColorItem(0x005200FF, "舞台", "stage"));

        colorItems.add(new ColorItem(0x00A3FF00, "货车、面包车", "van"));

        colorItems.add(new ColorItem(0x008500FF, "传送带、输送带、输送机", "conveyer belt、conveyor belt、conveyer、conveyor、transporter"));

        colorItems.add(new ColorItem(0x0000FF5C, "天篷、顶棚", "canopy"));

        colorItems.add(new ColorItem(0x00B800FF, "洗衣机；自动洗衣机", "washer、automatic washer、washing machine"));

        colorItems.add(new ColorItem(0x00FF001F, "玩具", "plaything、toy"));

        colorItems.add(new ColorItem(0x0000B8FF, "游泳池、游泳浴池、游泳馆", "swimming pool、swimming bath、natatorium"));

        colorItems.add(new ColorItem(0x0046B8A0, "袋子", "bag"));

        colorItems.add(new ColorItem(0x00A300FF, "迷你摩托车、摩托车", "minibike、motorbike"));

        colorItems.add(new ColorItem(0x009900FF, "摇篮", "cradle"));

        colorItems.add(new ColorItem(0x0047FF00, "烤箱", "oven"));

        colorItems.add(new ColorItem(0x00FF00A3, "球", "ball"));

        colorItems.add(new ColorItem(0x00FFCC00, "食物、实体食品", "food、solid food"));

        colorItems.add(new ColorItem(0x0000FFEB, "水箱、储水池", "tank、storage tank"));

        colorItems.add(new ColorItem(0x0085FF00, "商标、品牌名称；品牌", "trade name、brand name、brand、marque"));

        colorItems.add(new ColorItem(0x00FF00EB, "微波炉、微波炉炉", "microwave、microwave oven"));

        colorItems.add(new ColorItem(0x00FFF500, "自行车", "bicycle、bike、wheel、cycle"));

        colorItems.add(new ColorItem(0x00D6FF00, "洗碗机、洗碗机", "dishwasher、dish washer、dishwashing machine"));

        colorItems.add(new ColorItem(0x0000CCFF, "屏幕、银幕", "screen、silver screen、projection screen"));

        colorItems.add(new ColorItem(0x001400FF, "毛毯、盖子", "blanket、cover"));

        colorItems.add(new ColorItem(0x00FFFF00, "雕塑", "sculpture"));

        colorItems.add(new ColorItem(0x000099FF, "抽油烟机、排气罩", "hood、exhaust hood"));

        colorItems.add(new ColorItem(0x000029FF, "壁灯", "sconce"));

        colorItems.add(new ColorItem(0x0000FFCC, "花瓶", "vase"));

        colorItems.add(new ColorItem(0x002900FF, "交通信号灯", "traffic light、traffic signal、stoplight"));

        colorItems.add(new ColorItem(0x0029FF00, "托盘", "tray"));

        colorItems.add(new ColorItem(0x00AD00FF, "垃圾桶、烟灰缸", "ashcan、trash can、garbage can、wastebin、ash bin、ash-bin、ashbin、dustbin、trash barrel、trash bin"));

        colorItems.add(new ColorItem(0x0000F5FF, "风扇", "fan"));

        colorItems.add(new ColorItem(0x007A00FF, "CRT屏幕", "crt screen"));

        colorItems.add(new ColorItem(0x0000FFB8, "盘子", "plate"));

        colorItems.add(new ColorItem(0x00005CFF, "监视器、监测设备", "monitor、monitoring device"));

        colorItems.add(new ColorItem(0x00B8FF00, "公告栏、布告板", "bulletin board、notice board"));

        colorItems.add(new ColorItem(0x000085FF, "淋浴", "shower"));

        colorItems.add(new ColorItem(0x00FFD600, "散热器", "radiator"));

        colorItems.add(new ColorItem(0x0019C2C2, "玻璃杯", "glass、drinking glass"));

        colorItems.add(new ColorItem(0x0066FF00, "时钟", "clock"));

        colorItems.add(new ColorItem(0x005C00FF, "旗帜", "flag"));

        scrollView = new ScrollView(context);
        scrollView.setId(View.generateViewId());
        // Only the scroll bar is hidden; scrolling itself still works.
        scrollView.setVerticalScrollBarEnabled(false);
        addView(scrollView);

        colorContainer = new ConstraintLayout(context);
        scrollView.addView(colorContainer);

        colorItemViews = new ArrayList<>();
        // Every row gets a generated id before it is added, because the constraint loop below
        // refers to each row by id and to the previous row's id.
        for(int i = 0; i < colorItems.size(); i++)
        {
            ColorItem colorItem = colorItems.get(i);

            ColorItemView itemView = new ColorItemView(context);
            itemView.setId(View.generateViewId());
            itemView.setColor(colorItem.color | 0xFF000000);
            itemView.setText(colorItem.text);
            // Only index 0 matches while building, since selectedIndex is still 0, so exactly one
            // row starts highlighted.
            itemView.setSelected(selectedIndex == i);
            // The listener finds the clicked row by identity across colorItemViews instead of
            // keeping i, and visits every row so all others are cleared, leaving exactly one
            // highlighted. For example, clicking the third row selects it, clears the rest, sets
            // selectedIndex to 2 and sends the opaque color of colorItems.get(2).
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int k = 0; k < colorItemViews.size(); k++)
                    {
                        ColorItemView iv = colorItemViews.get(k);
                        if(iv == v)
                        {
                            iv.setSelected(true);
                            selectedIndex = k;
                            // getCurrentColor runs after selectedIndex has been updated on the
                            // line above, so the listener receives the newly chosen color, not the
                            // previous one.
                            if(colorChangedListener != null)
                                colorChangedListener.onColorChanged(getCurrentColor());
                        }
                        else
                        {
                            iv.setSelected(false);
                        }
                    }
                }
            });
            // Adding to colorItemViews and to colorContainer in the same step keeps the list index
            // and the child order equal.
            colorItemViews.add(itemView);
            colorContainer.addView(itemView);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(scrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(scrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(scrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(scrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(this);
        setConstraintSet(null);

        // Built only after every row is already in colorContainer and has an id, since each row
        // after the first refers to the id of the row before it.
        ConstraintSet itemConstraintSet = new ConstraintSet();
        {
            for (int i = 0; i < colorItemViews.size(); i++) {
                ColorItemView itemView = colorItemViews.get(i);

                itemConstraintSet.connect(itemView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                itemConstraintSet.connect(itemView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                // Row 0 has no predecessor, so it refers to 0 in the same way as its left and
                // right sides; rows from index 1 onward pass the previous row's id together with
                // dpToPx(5) instead.
                if (i == 0)
                {
                    itemConstraintSet.connect(itemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                } else
                {
                    ColorItemView lastItemView = colorItemViews.get(i - 1);
                    itemConstraintSet.connect(itemView.getId(), ConstraintSet.TOP, lastItemView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
                }

                // roughly six characters per label line
                int lineCount = (int)Math.ceil(itemView.label.getText().length() / 6.0);
                // The count rounds up: a label of n characters gives ceil(n / 6.0) lines, and 25 +
                // 25 × lines is passed to dpToPx. "天空" has 2 characters, which gives 1 line and
                // 50; "人、个体、某人、凡人、灵魂" has 13 characters including the 、 separators, which gives 3
                // lines and 100. An empty label would give 0 lines and 25.
                itemConstraintSet.constrainHeight(itemView.getId(), ConstraintTool.dpToPx(25 + 25 * lineCount, getContext()));
            }
        }
        itemConstraintSet.applyTo(colorContainer);
    }

    /**
     * One table entry: the color value as written in the constructor and the label text shown in
     * its row.
     */
    public class ColorItem
    {
        /**
         * Kept without alpha bits; both readers in this file, getCurrentColor and the row setup,
         * OR in 0xFF000000 before use.
         */
        public int color;
        public String text;

        public ColorItem(int color, String text, String englishText)
        {
            this.color = color;
            this.text = text;
        }
    }
}
