package net.duohuo.dhroid;

public final class R {
    public static final class anim {
        public static final int progress_round=0x7f040010;
    }
    public static final class attr {
        public static final int adapterViewBackground=0x7f010125;
        public static final int cropImageStyle=0x7f01012e;
        public static final int header=0x7f01012b;
        public static final int headerBackground=0x7f010126;
        public static final int headerHeight=0x7f01012c;
        public static final int headerTextColor=0x7f010127;
        public static final int headerVisibleHeight=0x7f01012d;
        public static final int highlightColor=0x7f01012f;
        public static final int model=0x7f010128;
        public static final int shape=0x7f010129;
        public static final int svg_raw_resource=0x7f01012a;
        public static final int showCircle=0x7f010131;
        public static final int showHandles=0x7f010132;
        public static final int showThirds=0x7f010130;
    }
    public static final class color {
        public static final int crop__button_bar=0x7f070052;
        public static final int crop__button_text=0x7f070053;
        public static final int crop__selector_focused=0x7f070055;
        public static final int crop__selector_pressed=0x7f070054;
    }
    public static final class dimen {
        public static final int crop__bar_height=0x7f08007c;
    }
    public static final class drawable {
        public static final int crop__divider=0x7f0200c7;
        public static final int crop__ic_cancel=0x7f0200c8;
        public static final int crop__ic_done=0x7f0200c9;
        public static final int crop__selectable_background=0x7f0200ca;
        public static final int crop__texture=0x7f0200cb;
        public static final int crop__tile=0x7f0200cc;
        public static final int ic_launcher=0x7f0200e7;
        public static final int loading_1=0x7f02010b;
        public static final int loading_2=0x7f02010c;
        public static final int loading_3=0x7f02010d;
        public static final int loading_4=0x7f02010e;
        public static final int loading_5=0x7f02010f;
        public static final int loading_6=0x7f020110;
        public static final int loading_7=0x7f020111;
        public static final int loading_8=0x7f020112;
        public static final int pulltorefresh_down_arrow=0x7f020143;
        public static final int pulltorefresh_up_arrow=0x7f020144;
    }
    public static final class id {
        public static final int always=0x7f0a001c;
        public static final int both=0x7f0a003d;
        public static final int btn_cancel=0x7f0a0114;
        public static final int btn_done=0x7f0a0115;
        public static final int changing=0x7f0a0043;
        public static final int circle=0x7f0a0040;
        public static final int crop_image=0x7f0a0113;
        public static final int done_cancel_bar=0x7f0a0112;
        public static final int gridview=0x7f0a000a;
        public static final int id_tv_loadingmsg=0x7f0a0155;
        public static final int loadingImageView=0x7f0a0154;
        public static final int never=0x7f0a001f;
        public static final int pullDownFromTop=0x7f0a003e;
        public static final int pullUpFromBottom=0x7f0a003f;
        public static final int pull_to_refresh_image=0x7f0a019c;
        public static final int pull_to_refresh_load_progress=0x7f0a015d;
        public static final int pull_to_refresh_loadmore_text=0x7f0a015e;
        public static final int pull_to_refresh_progress=0x7f0a019b;
        public static final int pull_to_refresh_text=0x7f0a019a;
        public static final int rectangle=0x7f0a0041;
        public static final int svg=0x7f0a0042;
        public static final int webview=0x7f0a000b;
    }
    public static final class layout {
        public static final int crop__activity_crop=0x7f030035;
        public static final int crop__layout_done_cancel=0x7f030036;
        public static final int layout_progressdialog=0x7f030052;
        public static final int listview_footer=0x7f030056;
        public static final int pull_to_refresh_header=0x7f03006c;
    }
    public static final class string {
        public static final int crop__cancel=0x7f0b00bd;
        public static final int crop__done=0x7f0b00bc;
        public static final int crop__pick_error=0x7f0b00bb;
        public static final int crop__saving=0x7f0b00b9;
        public static final int crop__wait=0x7f0b00ba;
        public static final int pull_to_loadmore_loading_label=0x7f0b00b8;
        public static final int pull_to_loadmore_pull_label=0x7f0b00b6;
        public static final int pull_to_loadmore_release_label=0x7f0b00b7;
        public static final int pull_to_refresh_pull_label=0x7f0b00b3;
        public static final int pull_to_refresh_refreshing_label=0x7f0b00b5;
        public static final int pull_to_refresh_release_label=0x7f0b00b4;
    }
    public static final class style {
        public static final int Crop=0x7f0c0176;
        public static final int Crop_ActionButton=0x7f0c0178;
        public static final int Crop_ActionButtonText=0x7f0c0179;
        public static final int Crop_ActionButtonText_Cancel=0x7f0c017b;
        public static final int Crop_ActionButtonText_Done=0x7f0c017a;
        public static final int Crop_DoneCancelBar=0x7f0c0177;
        public static final int CustomDialog=0x7f0c0174;
        public static final int CustomProgressDialog=0x7f0c0175;
    }
    public static final class styleable {
        /** Attributes that can be used with a CropImageView.
 <p>Includes the following attributes:</p>
 <table >
 <colgroup align="left" />
 <colgroup align="left" />
 <tr><th>Attribute</th><th>Description</th></tr>
 <tr><td><code>{@link net.duohuo.dhroid.R.attr#highlightColor net.duohuo.dhroid:highlightColor}</code></td><td></td></tr>
 <tr><td><code>{@link net.duohuo.dhroid.R.attr#showThirds net.duohuo.dhroid:showThirds}</code></td><td></td></tr>
 <tr><td><code>{@link net.duohuo.dhroid.R.attr#showCircle net.duohuo.dhroid:showCircle}</code></td><td></td></tr>
 <tr><td><code>{@link net.duohuo.dhroid.R.attr#showHandles net.duohuo.dhroid:showHandles}</code></td><td></td></tr>
 </table>
 @see #CropImageView_highlightColor
 @see #CropImageView_showCircle
 @see #CropImageView_showHandles
 @see #CropImageView_showThirds
         */
        public static final int[] CropImageView = {
            0x7f01012f, 0x7f010130, 0x7f010131, 0x7f010132
        };
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#highlightColor}
 attribute's value can be found in the {@link #CropImageView} array.
         */
        public static final int CropImageView_highlightColor = 0x00000000;
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#showCircle}
 attribute's value can be found in the {@link #CropImageView} array.
         */
        public static final int CropImageView_showCircle = 2;
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#showHandles}
 attribute's value can be found in the {@link #CropImageView} array.
         */
        public static final int CropImageView_showHandles = 3;
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#showThirds}
 attribute's value can be found in the {@link #CropImageView} array.
         */
        public static final int CropImageView_showThirds = 1;
        /** Attributes that can be used with a CustomShapeImageView.
 @see #CustomShapeImageView_shape
 @see #CustomShapeImageView_svg_raw_resource
         */
        public static final int[] CustomShapeImageView = {
            0x7f010129, 0x7f01012a
        };
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#shape}
 attribute's value can be found in the {@link #CustomShapeImageView} array.
         */
        public static final int CustomShapeImageView_shape = 0;
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#svg_raw_resource}
 attribute's value can be found in the {@link #CustomShapeImageView} array.
         */
        public static final int CustomShapeImageView_svg_raw_resource = 1;
        /** Attributes that can be used with a PullScrollView.
 @see #PullScrollView_header
 @see #PullScrollView_headerHeight
 @see #PullScrollView_headerVisibleHeight
         */
        public static final int[] PullScrollView = {
            0x7f01012b, 0x7f01012c, 0x7f01012d
        };
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#header}
 attribute's value can be found in the {@link #PullScrollView} array.
         */
        public static final int PullScrollView_header = 0;
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#headerHeight}
 attribute's value can be found in the {@link #PullScrollView} array.

          */
        public static final int PullScrollView_headerHeight = 1;
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#headerVisibleHeight}
 attribute's value can be found in the {@link #PullScrollView} array.

          */
        public static final int PullScrollView_headerVisibleHeight = 2;
        /** Attributes that can be used with a PullToRefresh.
 <p>Includes the following attributes:</p>
 <table >
 <colgroup align="left" />
 <colgroup align="left" />
 <tr><th>Attribute</th><th>Description</th></tr>
 <tr><td><code>{@link net.duohuo.dhroid.R.attr#adapterViewBackground net.duohuo.dhroid:adapterViewBackground}</code></td><td></td></tr>
 <tr><td><code>{@link net.duohuo.dhroid.R.attr#headerBackground net.duohuo.dhroid:headerBackground}</code></td><td></td></tr>
 <tr><td><code>{@link net.duohuo.dhroid.R.attr#headerTextColor net.duohuo.dhroid:headerTextColor}</code></td><td></td></tr>
 <tr><td><code>{@link net.duohuo.dhroid.R.attr#model net.duohuo.dhroid:model}</code></td><td></td></tr>
 </table>
 @see #PullToRefresh_adapterViewBackground
 @see #PullToRefresh_headerBackground
 @see #PullToRefresh_headerTextColor
 @see #PullToRefresh_model
         */
        public static final int[] PullToRefresh = {
            0x7f010125, 0x7f010126, 0x7f010127, 0x7f010128
        };
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#adapterViewBackground}
 attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_adapterViewBackground = 0;
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#headerBackground}
 attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_headerBackground = 1;
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#headerTextColor}
 attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_headerTextColor = 2;
        /**
 <p>This symbol is the offset where the {@link net.duohuo.dhroid.R.attr#model}
 attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_model = 3;
    };
}
