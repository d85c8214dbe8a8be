/*
 * Holds fixed int resource ids grouped by kind in nested classes (attributes, dimensions,
 * drawables, colors, views, layout, menus, style, strings, styleables), each with a private
 * constructor so none can be instantiated. Every scalar is a static final int with a literal
 * value, so Java copies it into each class that reads it at compile time, and a changed value
 * reaches callers only once they are recompiled. StyleableIds adds int arrays of attribute ids,
 * several of whose entries repeat AttrIds values. It also adds small int constants named as
 * indexes, whose values 0 to 11 stay within the length of the longest array.
 */
package app.badge;

/**
 * 리소스 식별자 값들을 정적으로 고정한 모음입니다.
 */
public final class BadgeResourceIds {

    /**
     * Declaring this constructor stops the compiler from adding the implicit public no-argument
     * constructor the class would otherwise get.
     */
    private BadgeResourceIds() {
        // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
    }

    // region 내부 클래스

    /**
     * 애트리뷰트 리소스 id
     */
    public static final class AttrIds {

        // region 애트리뷰트 리소스 id

        public static final int attr01 = 2130969517;

        /**
         * attr01 to attr03 hold three consecutive values and attr30 holds the value just below
         * them; these four appear together, in ascending order, as the last entries of both
         * styleableArray10 and styleableArray11.
         */
        public static final int attr02 = 2130969518;

        public static final int attr03 = 2130969519;

        /**
         * attr04 has the largest value among these attributes and is the last entry of
         * styleableArray06.
         */
        public static final int attr04 = 2130969691;

        /**
         * attr05 and attr06, in that order, are exactly the two entries of styleableArray01.
         */
        public static final int attr05 = 2130968614;

        public static final int attr06 = 2130968616;

        /**
         * attr07 is the fourth entry of styleableArray04, after three values that are not declared
         * in this class.
         */
        public static final int attr07 = 2130968624;

        /**
         * attr08 is the only entry of styleableArray02.
         */
        public static final int attr08 = 2130968627;

        /**
         * attr09, attr10 and attr11 open styleableArray10, ahead of attr30 and attr01 to attr03.
         */
        public static final int attr09 = 2130968766;

        public static final int attr10 = 2130968961;

        public static final int attr11 = 2130968962;

        /**
         * attr12 is the sixth entry of styleableArray06, followed there by attr20 to attr22 and
         * then attr04.
         */
        public static final int attr12 = 2130968986;

        /**
         * attr13 to attr19 take seven consecutive values and make up styleableArray05 in the same
         * order.
         */
        public static final int attr13 = 2130968988;

        public static final int attr14 = 2130968989;

        public static final int attr15 = 2130968990;

        public static final int attr16 = 2130968991;

        public static final int attr17 = 2130968992;

        public static final int attr18 = 2130968993;

        public static final int attr19 = 2130968994;

        /**
         * attr20 to attr22 continue that run of consecutive values directly after attr19, but
         * belong to styleableArray06 instead.
         */
        public static final int attr20 = 2130968995;

        public static final int attr21 = 2130968996;

        public static final int attr22 = 2130968997;

        public static final int attr23 = 2130969267;

        /**
         * attr24 is the first entry of styleableArray11.
         */
        public static final int attr24 = 2130969304;

        /**
         * attr25, attr27 and attr28 make up styleableArray09, while attr26 and attr29 make up
         * styleableArray03.
         */
        public static final int attr25 = 2130969322;

        public static final int attr26 = 2130969448;

        public static final int attr27 = 2130969481;

        public static final int attr28 = 2130969482;

        public static final int attr29 = 2130969493;

        public static final int attr30 = 2130969516;

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private AttrIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    /**
     * The six dimension ids come as two pairs of adjacent values (dimen1 and dimen2, dimen3 and
     * dimen4) followed by dimen5 and dimen6, which are two apart.
     */
    public static final class DimenIds {

        // region 리소스 id

        public static final int dimen1 = 2131099675;

        public static final int dimen2 = 2131099676;

        public static final int dimen3 = 2131099900;

        public static final int dimen4 = 2131099901;

        public static final int dimen5 = 2131099935;

        public static final int dimen6 = 2131099937;

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private DimenIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    /**
     * drawable01 to drawable07 and drawable08 to drawable22 each form a run of consecutive values,
     * with a gap between the two runs.
     */
    public static final class DrawableIds {

        // region 리소스 id

        public static final int drawable01 = 2131165288;

        public static final int drawable02 = 2131165289;

        public static final int drawable03 = 2131165290;

        public static final int drawable04 = 2131165291;

        public static final int drawable05 = 2131165292;

        public static final int drawable06 = 2131165293;

        public static final int drawable07 = 2131165294;

        public static final int drawable08 = 2131165531;

        public static final int drawable09 = 2131165532;

        public static final int drawable10 = 2131165533;

        public static final int drawable11 = 2131165534;

        public static final int drawable12 = 2131165535;

        public static final int drawable13 = 2131165536;

        public static final int drawable14 = 2131165537;

        public static final int drawable15 = 2131165538;

        public static final int drawable16 = 2131165539;

        public static final int drawable17 = 2131165540;

        public static final int drawable18 = 2131165541;

        public static final int drawable19 = 2131165542;

        public static final int drawable20 = 2131165543;

        public static final int drawable21 = 2131165544;

        public static final int drawable22 = 2131165545;

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private DrawableIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    /**
     * The twelve color ids are consecutive values in declaration order, color01 lowest.
     */
    public static final class ColorIds {

        // region 리소스 id

        public static final int color01 = 2131231151;

        public static final int color02 = 2131231152;

        public static final int color03 = 2131231153;

        public static final int color04 = 2131231154;

        public static final int color05 = 2131231155;

        public static final int color06 = 2131231156;

        public static final int color07 = 2131231157;

        public static final int color08 = 2131231158;

        public static final int color09 = 2131231159;

        public static final int color10 = 2131231160;

        public static final int color11 = 2131231161;

        public static final int color12 = 2131231162;

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private ColorIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    /**
     * 뷰 리소스 id
     */
    public static final class ViewIds {

        // region 뷰 리소스 id

        public static final int view01 = 2131361833;

        public static final int view02 = 2131361834;

        public static final int view03 = 2131361835;

        public static final int view04 = 2131361836;

        public static final int view05 = 2131361837;

        public static final int view06 = 2131361838;

        public static final int view07 = 2131361839;

        /**
         * view08 to view26 ascend in value, with gaps between them.
         */
        public static final int view08 = 2131361852;

        public static final int view09 = 2131361854;

        public static final int view10 = 2131361857;

        public static final int view11 = 2131361865;

        public static final int view12 = 2131361866;

        public static final int view13 = 2131361889;

        public static final int view14 = 2131361895;

        public static final int view15 = 2131361916;

        public static final int view16 = 2131361959;

        public static final int view17 = 2131362018;

        public static final int view18 = 2131362080;

        public static final int view19 = 2131362121;

        public static final int view20 = 2131362122;

        public static final int view21 = 2131362132;

        public static final int view22 = 2131362138;

        public static final int view23 = 2131362360;

        public static final int view24 = 2131362361;

        public static final int view25 = 2131362374;

        public static final int view26 = 2131362378;

        /**
         * Declaration order does not follow value order here: from view27 to view75 the
         * odd-numbered fields take consecutive values upward from 2131361807, while the
         * even-numbered fields between them take larger values that ascend with gaps; view76 and
         * then view01 to view07 continue the odd run.
         */
        public static final int view27 = 2131361807;

        public static final int view28 = 2131362436;

        public static final int view29 = 2131361808;

        public static final int view30 = 2131362438;

        public static final int view31 = 2131361809;

        public static final int view32 = 2131362439;

        public static final int view33 = 2131361810;

        public static final int view34 = 2131362440;

        public static final int view35 = 2131361811;

        public static final int view36 = 2131362540;

        public static final int view37 = 2131361812;

        public static final int view38 = 2131362541;

        public static final int view39 = 2131361813;

        public static final int view40 = 2131362546;

        public static final int view41 = 2131361814;

        public static final int view42 = 2131362666;

        public static final int view43 = 2131361815;

        public static final int view44 = 2131362667;

        public static final int view45 = 2131361816;

        public static final int view46 = 2131362668;

        public static final int view47 = 2131361817;

        public static final int view48 = 2131362669;

        public static final int view49 = 2131361818;

        public static final int view50 = 2131362670;

        public static final int view51 = 2131361819;

        public static final int view52 = 2131362671;

        public static final int view53 = 2131361820;

        public static final int view54 = 2131362672;

        public static final int view55 = 2131361821;

        public static final int view56 = 2131362673;

        public static final int view57 = 2131361822;

        public static final int view58 = 2131362674;

        public static final int view59 = 2131361823;

        public static final int view60 = 2131362675;

        public static final int view61 = 2131361824;

        public static final int view62 = 2131362676;

        public static final int view63 = 2131361825;

        public static final int view64 = 2131362677;

        public static final int view65 = 2131361826;

        public static final int view66 = 2131362678;

        public static final int view67 = 2131361827;

        public static final int view68 = 2131362683;

        public static final int view69 = 2131361828;

        public static final int view70 = 2131362684;

        public static final int view71 = 2131361829;

        public static final int view72 = 2131362700;

        public static final int view73 = 2131361830;

        public static final int view74 = 2131362702;

        public static final int view75 = 2131361831;

        /**
         * view76 is exactly one below view01, closing the consecutive run that the odd-numbered
         * fields from view27 start.
         */
        public static final int view76 = 2131361832;

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private ViewIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    public static final class LayoutIds {

        // region 리소스 id

        public static final int layout01 = 2131427350;

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private LayoutIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    /**
     * The seven menu ids ascend in declaration order, and menu02/menu03, menu04/menu05 and
     * menu06/menu07 are adjacent pairs.
     */
    public static final class MenuIds {

        // region 리소스 id

        public static final int menu01 = 2131558442;

        public static final int menu02 = 2131558613;

        public static final int menu03 = 2131558614;

        public static final int menu04 = 2131558621;

        public static final int menu05 = 2131558622;

        public static final int menu06 = 2131558626;

        public static final int menu07 = 2131558627;

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private MenuIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    public static final class StyleIds {

        // region 리소스 id

        public static final int style01 = 2131886707;

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private StyleIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    /**
     * The string ids ascend in declaration order; string01/string02 and string06/string07 are
     * adjacent pairs.
     */
    public static final class StringIds {

        // region 리소스 id

        public static final int string01 = 2131951997;

        public static final int string02 = 2131951998;

        public static final int string03 = 2131952000;

        public static final int string04 = 2131952003;

        public static final int string05 = 2131952005;

        public static final int string06 = 2131952237;

        public static final int string07 = 2131952238;

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private StringIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    /**
     * styleable 인덱스와 속성 id 배열
     */
    public static final class StyleableIds {

        // region styleable 인덱스 및 배열

        public static final int styleableIndex01 = 3;

        /**
         * Indexes 01 to 07 count from 3 to 9 instead of from 0, so the positions they name start
         * at the fourth entry of whatever array they are read against.
         */
        public static final int styleableIndex02 = 4;

        public static final int styleableIndex03 = 5;

        public static final int styleableIndex04 = 6;

        public static final int styleableIndex05 = 7;

        public static final int styleableIndex06 = 8;

        public static final int styleableIndex07 = 9;

        /**
         * Indexes 08 to 19 count 0 to 11, twelve positions, which matches the length of
         * styleableArray07, the longest array here.
         */
        public static final int styleableIndex08 = 0;

        public static final int styleableIndex09 = 1;

        public static final int styleableIndex10 = 2;

        public static final int styleableIndex11 = 3;

        public static final int styleableIndex12 = 4;

        public static final int styleableIndex13 = 5;

        public static final int styleableIndex14 = 6;

        public static final int styleableIndex15 = 7;

        public static final int styleableIndex16 = 8;

        public static final int styleableIndex17 = 9;

        public static final int styleableIndex18 = 10;

        public static final int styleableIndex19 = 11;

        /**
         * From here on, short runs restart at 0, so equal values recur across runs; an index
         * constant means nothing without knowing which array it is read against.
         */
        public static final int styleableIndex20 = 0;

        public static final int styleableIndex21 = 1;

        public static final int styleableIndex22 = 0;

        public static final int styleableIndex23 = 1;

        public static final int styleableIndex24 = 2;

        public static final int styleableIndex25 = 0;

        public static final int styleableIndex26 = 1;

        public static final int styleableIndex27 = 0;

        public static final int styleableIndex28 = 1;

        public static final int styleableIndex29 = 0;

        /**
         * Indexes 29 to 36 are not in value order: they read 0, 2, 3, 0, 4, 1, 5, 6, with 0
         * appearing twice.
         */
        public static final int styleableIndex30 = 2;

        public static final int styleableIndex31 = 3;

        public static final int styleableIndex32 = 0;

        public static final int styleableIndex33 = 4;

        public static final int styleableIndex34 = 1;

        public static final int styleableIndex35 = 5;

        public static final int styleableIndex36 = 6;

        public static final int styleableIndex37 = 0;

        public static final int styleableIndex38 = 1;

        /**
         * Indexes 39 to 46 take the values 0, 2, 1, 3, 2, 4, 3, 4, so several values repeat within
         * the run.
         */
        public static final int styleableIndex39 = 0;

        public static final int styleableIndex40 = 2;

        public static final int styleableIndex41 = 1;

        public static final int styleableIndex42 = 3;

        public static final int styleableIndex43 = 2;

        public static final int styleableIndex44 = 4;

        public static final int styleableIndex45 = 3;

        public static final int styleableIndex46 = 4;

        /**
         * Indexes 47 to 53 count 0 to 6, seven positions, as many as styleableArray05 and
         * styleableArray10 each hold.
         */
        public static final int styleableIndex47 = 0;

        public static final int styleableIndex48 = 1;

        public static final int styleableIndex49 = 2;

        public static final int styleableIndex50 = 3;

        public static final int styleableIndex51 = 4;

        public static final int styleableIndex52 = 5;

        public static final int styleableIndex53 = 6;

        /**
         * Indexes 54 to 56 count 0 to 2 and form the last run.
         */
        public static final int styleableIndex54 = 0;

        public static final int styleableIndex55 = 1;

        public static final int styleableIndex56 = 2;

        /**
         * Every array below lists its ids in ascending numeric order; a position constant stays
         * correct only while that order and length are kept, since inserting an entry shifts every
         * later position by one.
         */
        public static final int[] styleableArray01 = {2130968614, 2130968616};

        public static final int[] styleableArray02 = {2130968627};

        public static final int[] styleableArray03 = {2130969448, 2130969493};

        /**
         * Only 2130968624 (attr07) comes from AttrIds; the three smaller values and 2130969074 are
         * declared nowhere in this class.
         */
        public static final int[] styleableArray04 = {16843173, 16843551, 16844359, 2130968624, 2130969074};

        public static final int[] styleableArray05 = {2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994};

        /**
         * Five values smaller than any AttrIds id come first, then attr12, attr20 to attr22 and
         * attr04.
         */
        public static final int[] styleableArray06 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968986, 2130968995, 2130968996, 2130968997, 2130969691};

        /**
         * Twelve entries, none of them an AttrIds value.
         */
        public static final int[] styleableArray07 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        /**
         * Shares its first entry, 16843173, with styleableArray04.
         */
        public static final int[] styleableArray08 = {16843173, 16844052};

        public static final int[] styleableArray09 = {2130969322, 2130969481, 2130969482};

        public static final int[] styleableArray10 = {2130968766, 2130968961, 2130968962, 2130969516, 2130969517, 2130969518, 2130969519};

        /**
         * Ends in the same four ids as styleableArray10 (attr30 and attr01 to attr03) but begins
         * with attr24 instead of attr09 to attr11.
         */
        public static final int[] styleableArray11 = {2130969304, 2130969516, 2130969517, 2130969518, 2130969519};

        // endregion

        /**
         * 상수 전용: 인스턴스화할 수 없습니다.
         */
        private StyleableIds() {
            // 이 유틸리티 클래스는 인스턴스화될 수 없습니다.
        }

    }

    // endregion
}
