package com.Selsarix.Ahzk.mtdl;

public final class R {

    public static final class drawable {
        public static final int about1 = 2130837504;
        public static final int about2 = 2130837505;
        public static final int abouttp = 2130837506;
        public static final int background = 2130837507;
        public static final int background2 = 2130837508;
        public static final int bao1 = 2130837509;
        public static final int bao2 = 2130837510;
        public static final int buledown = 2130837511;
        public static final int bulegrid = 2130837512;
        public static final int bulehouse = 2130837513;
        public static final int buleline = 2130837514;
        public static final int buleline2 = 2130837515;
        public static final int buletop = 2130837516;
        public static final int buletop2 = 2130837517;
        public static final int cel1 = 2130837518;
        public static final int cel2 = 2130837519;
        public static final int chance = 2130837520;
        public static final int city1 = 2130837521;
        public static final int city2 = 2130837522;
        public static final int def1 = 2130837523;
        public static final int def2 = 2130837524;
        public static final int delf1 = 2130837525;
        public static final int delf2 = 2130837526;
        public static final int dielife = 2130837527;
        public static final int exit1 = 2130837528;
        public static final int exit2 = 2130837529;
        public static final int exitground = 2130837530;
        public static final int failground = 2130837531;
        public static final int fall = 2130837532;
        public static final int fouse = 2130837533;
        public static final int greendown = 2130837534;
        public static final int greengrid = 2130837535;
        public static final int greenhouse = 2130837536;
        public static final int greenline = 2130837537;
        public static final int greenline2 = 2130837538;
        public static final int greentop = 2130837539;
        public static final int greentop2 = 2130837540;
        public static final int grid1 = 2130837541;
        public static final int grid2 = 2130837542;
        public static final int grid3 = 2130837543;
        public static final int help1 = 2130837544;
        public static final int help2 = 2130837545;
        public static final int helpttp = 2130837546;
        public static final int icon = 2130837547;
        public static final int inground = 2130837548;
        public static final int line2 = 2130837549;
        public static final int meunbg = 2130837550;
        public static final int new1 = 2130837551;
        public static final int new2 = 2130837552;
        public static final int number = 2130837553;
        public static final int number1 = 2130837554;
        public static final int number2 = 2130837555;
        public static final int number3 = 2130837556;
        public static final int number4 = 2130837557;
        public static final int number5 = 2130837558;
        public static final int number6 = 2130837559;
        public static final int number7 = 2130837560;
        public static final int number8 = 2130837561;
        public static final int number9 = 2130837562;
        public static final int over = 2130837563;
        public static final int over1 = 2130837564;
        public static final int over2 = 2130837565;
        public static final int over3 = 2130837566;
        public static final int over4 = 2130837567;
        public static final int reddown = 2130837568;
        public static final int redgrid = 2130837569;
        public static final int redhouse = 2130837570;
        public static final int redline = 2130837571;
        public static final int redline2 = 2130837572;
        public static final int redtop = 2130837573;
        public static final int redtop2 = 2130837574;
        public static final int unlimited1 = 2130837575;
        public static final int unlimited2 = 2130837576;
    }

    public static final class attr {
    }

    public static final class layout {
        public static final int main = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2131034113;
        public static final int hello = 2131034112;
    }

    public static final class color {
        public static final int no_back = 2131165184;
    }

    public static final class style {
        public static final int dialog = 2131099648;
    }

    public static final class raw {
        public static final int cell = 2130968576;
        public static final int fail = 2130968577;
        public static final int inbj = 2130968578;
        public static final int ok = 2130968579;
    }
}
