/*
 * Builds six fixed point paths at construction and hands them out by value 4 to 9, the path index
 * being the value minus 4. Each path is a PointPath filled through add, so its points occupy slots
 * 1 to count in the listed order. Each pair is (column, row), which drawPolyline uses as canvas x
 * and y with no scaling. getPath returns the stored PointPath itself, so anything added to it
 * through one caller is seen by every later caller.
 */
package com.googlecode.mimevel;

public class PathSet {

    /**
     * Index i holds the path for value i+4; the array reference is final, but each PointPath in it
     * can still grow through add.
     */
    final PointPath[] paths; //6 paths

    /**
     * All six PointPath objects must exist before populatePaths runs, since it calls add on each.
     * A second call appends every path again: (13,20) differs from the last stored point
     * (164,257), so the first path grows from 52 to 104 points.
     */
    public PathSet() {
        paths= new PointPath[6];
        for(int i=0;i<6;i++){
            paths[i]=new PointPath();
        }
        populatePaths();
    }


    //6가지의 경로를 얻는다.
    public void populatePaths(){
        //value: 4
        //경로 0
        paths[0].add(13,20);
        // The call above lands in slot 1, because add compares it with slot 0, which holds
        // (-1,-1). No point in these lists repeats the one just before it, so every call stores a
        // point and each path's count equals its number of calls.
        paths[0].add(13,31);
        paths[0].add(13,41);
        paths[0].add(14,52);
        paths[0].add(16,63);
        paths[0].add(16,74);
        paths[0].add(18,86);
        paths[0].add(21,97);
        paths[0].add(25,107);
        paths[0].add(29,118);
        paths[0].add(33,128);
        paths[0].add(42,140);
        paths[0].add(52,145);
        paths[0].add(62,148);
        paths[0].add(73,150);
        paths[0].add(83,152);
        paths[0].add(94,150);
        paths[0].add(104,150);
        paths[0].add(115,150);
        paths[0].add(125,145);
        paths[0].add(133,134);
        paths[0].add(140,122);
        paths[0].add(143,112);
        paths[0].add(148,101);
        paths[0].add(153,91);
        paths[0].add(158,80);
        paths[0].add(158,70);
        paths[0].add(159,58);
        paths[0].add(160,46);
        paths[0].add(161,32);
        // Rows climb to 152 and fall back to 20 at this point, then rise to 257 while the column
        // stays at 163 or 164.
        paths[0].add(161,20);
        paths[0].add(162,32);
        paths[0].add(163,44);
        paths[0].add(163,56);
        paths[0].add(163,67);
        paths[0].add(163,78);
        paths[0].add(163,91);
        paths[0].add(163,102);
        paths[0].add(164,112);
        paths[0].add(164,124);
        paths[0].add(164,136);
        paths[0].add(164,147);
        paths[0].add(164,158);
        paths[0].add(163,170);
        paths[0].add(163,181);
        paths[0].add(163,191);
        paths[0].add(163,202);
        paths[0].add(163,212);
        paths[0].add(163,224);
        paths[0].add(163,236);
        paths[0].add(163,247);
        // Last of 52 points; the first path spans columns 13 to 164 and rows 20 to 257.
        paths[0].add(164,257);

        //value: 5
        //경로 1
        paths[1].add(162,15);
        // The path for value 5 has 61 points; its first fifteen keep row 15 while the column falls
        // from 162 to 16.
        paths[1].add(152,15);
        paths[1].add(142,15);
        paths[1].add(131,15);
        paths[1].add(121,15);
        paths[1].add(110,15);
        paths[1].add(100,15);
        paths[1].add(89,15);
        paths[1].add(79,15);
        paths[1].add(68,15);
        paths[1].add(58,15);
        paths[1].add(47,15);
        paths[1].add(37,15);
        paths[1].add(26,15);
        paths[1].add(16,15);
        // The column then stays at 14 while the row rises from 25 to 119.
        paths[1].add(14,25);
        paths[1].add(14,36);
        paths[1].add(14,46);
        paths[1].add(14,56);
        paths[1].add(14,67);
        paths[1].add(14,78);
        paths[1].add(14,88);
        paths[1].add(14,98);
        paths[1].add(14,109);
        paths[1].add(14,119);
        paths[1].add(25,122);
        paths[1].add(35,122);
        paths[1].add(46,120);
        paths[1].add(56,120);
        paths[1].add(68,120);
        paths[1].add(79,120);
        paths[1].add(89,119);
        paths[1].add(100,122);
        paths[1].add(110,123);
        paths[1].add(121,124);
        paths[1].add(131,129);
        paths[1].add(142,134);
        paths[1].add(152,142);
        paths[1].add(159,152);
        paths[1].add(164,163);
        paths[1].add(167,173);
        paths[1].add(167,184);
        paths[1].add(168,194);
        paths[1].add(168,205);
        paths[1].add(166,215);
        paths[1].add(164,226);
        paths[1].add(160,236);
        paths[1].add(153,247);
        paths[1].add(142,255);
        paths[1].add(131,257);
        paths[1].add(120,262);
        paths[1].add(110,266);
        paths[1].add(100,268);
        paths[1].add(88,268);
        paths[1].add(77,272);
        paths[1].add(67,272);
        paths[1].add(56,272);
        paths[1].add(46,272);
        paths[1].add(35,269);
        paths[1].add(24,267);
        // Slot 61, the last; this path spans columns 14 to 168 and rows 15 to 272.
        paths[1].add(14,262);

        //Value: 6
        paths[2].add(139, 32);
        // 58 points for value 6, from (139,32) to (15,169), within columns 15 to 160 and rows 16
        // to 256.
        paths[2].add(128, 24);
        paths[2].add(118, 21);
        paths[2].add(106, 19);
        paths[2].add(94, 17);
        paths[2].add(83, 16);
        paths[2].add(73, 19);
        paths[2].add(62, 25);
        paths[2].add(51, 35);
        paths[2].add(45, 46);
        paths[2].add(40, 56);
        paths[2].add(35, 68);
        paths[2].add(32, 80);
        paths[2].add(27, 91);
        paths[2].add(25, 101);
        paths[2].add(24, 113);
        paths[2].add(23, 124);
        paths[2].add(23, 136);
        paths[2].add(23, 146);
        paths[2].add(23, 158);
        paths[2].add(23, 169);
        paths[2].add(25, 179);
        paths[2].add(26, 190);
        paths[2].add(28, 200);
        paths[2].add(32, 211);
        paths[2].add(37, 222);
        paths[2].add(44, 232);
        paths[2].add(52, 242);
        paths[2].add(63, 250);
        paths[2].add(74, 253);
        paths[2].add(85, 256);
        paths[2].add(95, 256);
        paths[2].add(106, 254);
        paths[2].add(116, 251);
        paths[2].add(127, 248);
        paths[2].add(137, 238);
        paths[2].add(146, 227);
        paths[2].add(149, 217);
        paths[2].add(156, 204);
        paths[2].add(160, 194);
        paths[2].add(160, 184);
        paths[2].add(158, 173);
        paths[2].add(155, 162);
        paths[2].add(153, 152);
        paths[2].add(150, 142);
        paths[2].add(140, 131);
        paths[2].add(130, 130);
        paths[2].add(119, 130);
        paths[2].add(108, 130);
        paths[2].add(98, 130);
        paths[2].add(88, 128);
        paths[2].add(77, 128);
        paths[2].add(67, 130);
        paths[2].add(56, 136);
        paths[2].add(45, 139);
        paths[2].add(35, 149);
        paths[2].add(25, 159);
        paths[2].add(15, 169);


        //Value: 7
        paths[3].add(26, 28);
        // 38 points for value 7, the shortest list. The first fifteen keep row 28 from column 26
        // to 170; then the column falls back to 26 as the row climbs to 280, the largest row of
        // all six paths.
        paths[3].add(32, 28);
        paths[3].add(43, 28);
        paths[3].add(53, 28);
        paths[3].add(64, 28);
        paths[3].add(74, 28);
        paths[3].add(85, 28);
        paths[3].add(95, 28);
        paths[3].add(106, 28);
        paths[3].add(116, 28);
        paths[3].add(128, 28);
        paths[3].add(139, 28);
        paths[3].add(149, 28);
        paths[3].add(160, 28);
        paths[3].add(170, 28);
        paths[3].add(170, 37);
        paths[3].add(164, 47);
        paths[3].add(158, 58);
        paths[3].add(149, 69);
        paths[3].add(142, 81);
        paths[3].add(136, 92);
        paths[3].add(128, 104);
        paths[3].add(123, 115);
        paths[3].add(117, 125);
        paths[3].add(112, 136);
        paths[3].add(109, 146);
        paths[3].add(104, 158);
        paths[3].add(98, 169);
        paths[3].add(92, 179);
        paths[3].add(87, 190);
        paths[3].add(80, 202);
        paths[3].add(73, 213);
        paths[3].add(64, 224);
        paths[3].add(58, 236);
        paths[3].add(50, 247);
        paths[3].add(44, 259);
        paths[3].add(36, 269);
        paths[3].add(26, 280);

        //Value: 8
        paths[4].add(93, 22);
        // 60 points for value 8, starting at (93,22) and ending at (85,19), within columns 34 to
        // 148 and rows 19 to 254.
        paths[4].add(82, 22);
        paths[4].add(71, 27);
        paths[4].add(61, 28);
        paths[4].add(50, 33);
        paths[4].add(44, 44);
        paths[4].add(39, 56);
        paths[4].add(37, 67);
        paths[4].add(34, 77);
        paths[4].add(34, 90);
        paths[4].add(34, 100);
        paths[4].add(37, 110);
        paths[4].add(45, 121);
        paths[4].add(56, 128);
        paths[4].add(67, 132);
        paths[4].add(77, 136);
        paths[4].add(88, 140);
        paths[4].add(98, 144);
        paths[4].add(110, 148);
        paths[4].add(121, 158);
        paths[4].add(131, 166);
        paths[4].add(137, 176);
        paths[4].add(142, 188);
        paths[4].add(145, 200);
        paths[4].add(146, 211);
        paths[4].add(146, 221);
        paths[4].add(141, 232);
        paths[4].add(133, 242);
        paths[4].add(122, 249);
        paths[4].add(112, 251);
        paths[4].add(101, 253);
        paths[4].add(89, 254);
        paths[4].add(79, 254);
        paths[4].add(64, 252);
        paths[4].add(45, 222);
        paths[4].add(37, 212);
        paths[4].add(34, 202);
        paths[4].add(34, 191);
        paths[4].add(35, 180);
        paths[4].add(38, 169);
        paths[4].add(45, 157);
        paths[4].add(55, 146);
        paths[4].add(66, 140);
        paths[4].add(76, 133);
        paths[4].add(86, 129);
        paths[4].add(97, 124);
        paths[4].add(107, 116);
        paths[4].add(118, 107);
        paths[4].add(128, 97);
        paths[4].add(134, 86);
        paths[4].add(141, 76);
        paths[4].add(146, 64);
        paths[4].add(148, 53);
        paths[4].add(148, 42);
        paths[4].add(137, 32);
        paths[4].add(127, 26);
        paths[4].add(116, 25);
        paths[4].add(106, 21);
        paths[4].add(95, 19);
        paths[4].add(85, 19);

        //Value: 9
        paths[5].add(152, 128);
        // 53 points for value 9, from (152,128) to (40,231), within columns 36 to 155 and rows 16
        // to 246.
        paths[5].add(142, 138);
        paths[5].add(131, 147);
        paths[5].add(121, 150);
        paths[5].add(110, 152);
        paths[5].add(100, 152);
        paths[5].add(89, 150);
        paths[5].add(79, 148);
        paths[5].add(68, 148);
        paths[5].add(56, 142);
        paths[5].add(46, 133);
        paths[5].add(40, 122);
        paths[5].add(38, 112);
        paths[5].add(36, 100);
        paths[5].add(37, 87);
        paths[5].add(38, 76);
        paths[5].add(40, 65);
        paths[5].add(44, 55);
        paths[5].add(50, 44);
        paths[5].add(54, 34);
        paths[5].add(65, 24);
        paths[5].add(76, 17);
        paths[5].add(86, 16);
        paths[5].add(97, 19);
        paths[5].add(107, 20);
        paths[5].add(118, 22);
        paths[5].add(128, 29);
        paths[5].add(135, 40);
        paths[5].add(140, 50);
        paths[5].add(146, 61);
        paths[5].add(152, 71);
        paths[5].add(155, 82);
        paths[5].add(155, 94);
        paths[5].add(155, 105);
        paths[5].add(155, 116);
        paths[5].add(154, 127);
        paths[5].add(154, 137);
        paths[5].add(154, 148);
        paths[5].add(152, 160);
        paths[5].add(152, 176);
        paths[5].add(151, 186);
        paths[5].add(146, 202);
        paths[5].add(141, 213);
        paths[5].add(136, 224);
        paths[5].add(127, 235);
        paths[5].add(115, 242);
        paths[5].add(104, 245);
        paths[5].add(92, 246);
        paths[5].add(82, 246);
        paths[5].add(72, 244);
        paths[5].add(61, 244);
        paths[5].add(50, 238);
        paths[5].add(40, 231);
    }


    /**
     * Value 4 returns paths[0] and value 9 returns paths[5]; any other value indexes outside the
     * array and throws ArrayIndexOutOfBoundsException. All six paths stay within columns 13 to 170
     * and rows 15 to 280.
     */
    public PointPath getPath(int Val) {
        return paths[Val-4];
    }
}
