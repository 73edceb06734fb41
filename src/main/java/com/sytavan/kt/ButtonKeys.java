/*
 * Maps a clicked remote-control button to two strings: a short display label and a three-character
 * key code. Both are chosen by comparing the view's id against a fixed set of layout ids in the
 * btn_ac_, btn_box_, btn_bestv_, btn_dslr_ and btn_tv_ groups. The two methods test the same ids,
 * so a button added to one chain needs a matching branch in the other for its label and code to
 * line up. An id found in neither chain yields an empty string from both, and neither method keeps
 * any state.
 */
package com.sytavan.kt;

import android.view.View;

import com.yaokongqikfx.ll.R;

public class ButtonKeys {
	// 按键对应的显示名称
	public static String getKeyName(View v) {
		// Starts empty so that an unmatched id returns "" rather than null; v itself must be
		// non-null, since its id is read at once.
		String info = "";
		int id = v.getId();
		// Each branch tests one distinct resource id, so at most one can match and the order of
		// the branches does not change the result.
		if (id == R.id.btn_ac_power) {
			info = "power";
		} else if (id == R.id.btn_ac_mode) {
			info = "mode";
		} else if (id == R.id.btn_ac_tmpadd) {
			info = "tmp+";
		} else if (id == R.id.btn_ac_tmpdesc) {
			info = "tmp-";
		} else if (id == R.id.btn_ac_speed) {
			info = "speed";
		}

		else if (id == R.id.btn_ac_wind) {
			info = "wind";
		} else if (id == R.id.btn_ac_autowind) {
			info = "autoWind";
		} else if (id == R.id.btn_box_power) {
			info = "power";
		} else if (id == R.id.btn_box_up) {
			info = "up";
		} else if (id == R.id.btn_box_left) {
			info = "left";
		} else if (id == R.id.btn_bestv_home) {
			info = "home";
		} else if (id == R.id.btn_box_ok2) {
			info = "ok";
		} else if (id == R.id.btn_box_down) {
			info = "down";
		} else if (id == R.id.btn_box_right) {
			info = "right";
		}

		else if (id == R.id.btn_box_back) {
			info = "back";
		} else if (id == R.id.btn_box_voldesc) {
			info = "vol-";
		} else if (id == R.id.btn_box_voladd) {
			info = "vol+";
		} else if (id == R.id.btn_box_1) {
			info = "1";
		} else if (id == R.id.btn_box_2) {
			info = "2";
		} else if (id == R.id.btn_box_3) {
			info = "3";
		} else if (id == R.id.btn_box_4) {
			info = "4";
		} else if (id == R.id.btn_box_5) {
			info = "5";
		}

		else if (id == R.id.btn_box_6) {
			info = "6";
		} else if (id == R.id.btn_box_7) {
			info = "7";
		} else if (id == R.id.btn_box_8) {
			info = "8";
		} else if (id == R.id.btn_box_9) {
			info = "9";
		} else if (id == R.id.btn_bestv_star) {
			info = "*";
		} else if (id == R.id.btn_box_0) {
			info = "0";
		} else if (id == R.id.btn_bestv_jing) {
			info = "#";
		} else if (id == R.id.btn_box_mute) {
			info = "mute";
		}

		else if (id == R.id.btn_box_chadd) {
			info = "ch+";
		} else if (id == R.id.btn_box_chdesc) {
			info = "ch-";
		} else if (id == R.id.btn_box_ok) {
			info = "ok";
		} else if (id == R.id.btn_box_turn) {
			info = "turn";
		} else if (id == R.id.btn_box_menu) {
			info = "menu";
		} else if (id == R.id.btn_box_out) {
			info = "out";
		} else if (id == R.id.btn_dslr_takepicture) {
			info = "takepicture";
		} else if (id == R.id.btn_tv_power) {
			info = "power";
		}

		else if (id == R.id.btn_tv_avtv) {
			info = "av/tv";
		} else if (id == R.id.btn_tv_mute) {
			info = "mute";
		} else if (id == R.id.btn_tv_voladd) {
			info = "vol+";
		} else if (id == R.id.btn_tv_voldesc) {
			info = "vol-";
		} else if (id == R.id.btn_tv_chadd) {
			info = "ch+";
		} else if (id == R.id.btn_tv_chdesc) {
			info = "ch-";
		} else if (id == R.id.btn_tv_1) {
			info = "1";
		} else if (id == R.id.btn_tv_2) {
			info = "2";
		}

		else if (id == R.id.btn_tv_3) {
			info = "3";
		} else if (id == R.id.btn_tv_4) {
			info = "4";
		} else if (id == R.id.btn_tv_5) {
			info = "5";
		} else if (id == R.id.btn_tv_6) {
			info = "6";
		} else if (id == R.id.btn_tv_7) {
			info = "7";
		} else if (id == R.id.btn_tv_8) {
			info = "8";
		} else if (id == R.id.btn_tv_9) {
			info = "9";
		} else if (id == R.id.btn_tv_clear) {
			info = "clear";
		}

		else if (id == R.id.btn_tv_0) {
			info = "0";
		} else if (id == R.id.btn_tv_turn) {
			info = "turn";
		} else if (id == R.id.btn_tv_back) {
			info = "back";
		} else if (id == R.id.btn_tv_menu) {
			info = "menu";
		} else if (id == R.id.btn_tv_out) {
			info = "out";
		} else if (id == R.id.btn_tv_up) {
			info = "up";
		} else if (id == R.id.btn_tv_left) {
			info = "left";
		} else if (id == R.id.btn_tv_ok) {
			info = "ok";
		}

		else if (id == R.id.btn_tv_right) {
			info = "right";
		} else if (id == R.id.btn_tv_down) {
			info = "down";
		} else if (id == R.id.btn_tv_home) {
			info = "home";
		}
		return info;
	}

	// 按键对应的键码
	public static String getKeyCode(View v) {
		// As in getKeyName, an id with no matching branch returns "" rather than null.
		String info = "";
		int id = v.getId();
		// The btn_ac_ codes run from 100 to 106 but do not follow branch order: btn_ac_wind gives
		// 106 while btn_ac_autowind gives 105.
		if (id == R.id.btn_ac_power) {
			info = "100";
		} else if (id == R.id.btn_ac_mode) {
			info = "101";
		} else if (id == R.id.btn_ac_tmpadd) {
			info = "102";
		} else if (id == R.id.btn_ac_tmpdesc) {
			info = "103";
		} else if (id == R.id.btn_ac_speed) {
			info = "104";
		}

		else if (id == R.id.btn_ac_wind) {
			info = "106";
		} else if (id == R.id.btn_ac_autowind) {
			info = "105";
		} else if (id == R.id.btn_box_power) {
			info = "20C";
		} else if (id == R.id.btn_box_up) {
			info = "211";
		} else if (id == R.id.btn_box_left) {
			info = "213";
		} else if (id == R.id.btn_bestv_home) {
			info = "22E";
		} else if (id == R.id.btn_box_ok2) {
			info = "215";
		} else if (id == R.id.btn_box_down) {
			info = "212";
		}

		else if (id == R.id.btn_box_right) {
			info = "214";
		} else if (id == R.id.btn_box_back) {
			info = "21C";
		} else if (id == R.id.btn_box_voldesc) {
			info = "210";
		} else if (id == R.id.btn_box_voladd) {
			info = "20F";
		} else if (id == R.id.btn_box_1) {
			info = "200";
		} else if (id == R.id.btn_box_2) {
			info = "201";
		} else if (id == R.id.btn_box_3) {
			info = "202";
		} else if (id == R.id.btn_box_4) {
			info = "203";
		}

		else if (id == R.id.btn_box_5) {
			info = "204";
		} else if (id == R.id.btn_box_6) {
			info = "205";
		} else if (id == R.id.btn_box_7) {
			info = "206";
		} else if (id == R.id.btn_box_8) {
			info = "207";
		} else if (id == R.id.btn_box_9) {
			info = "208";
		} else if (id == R.id.btn_bestv_star) {
			info = "20A";
		} else if (id == R.id.btn_box_0) {
			info = "209";
		} else if (id == R.id.btn_bestv_jing) {
			info = "20B";
		}

		else if (id == R.id.btn_box_mute) {
			info = "221";
		} else if (id == R.id.btn_box_chadd) {
			info = "20D";
		} else if (id == R.id.btn_box_chdesc) {
			info = "20E";
		} else if (id == R.id.btn_box_ok) {
			info = "215";
		} else if (id == R.id.btn_box_turn) {
			info = "22C";
		} else if (id == R.id.btn_box_menu) {
			info = "217";
		} else if (id == R.id.btn_box_out) {
			info = "216";
		} else if (id == R.id.btn_dslr_takepicture) {
			info = "300";
		}

		else if (id == R.id.btn_tv_power) {
			info = "000";
		} else if (id == R.id.btn_tv_avtv) {
			info = "001";
		} else if (id == R.id.btn_tv_mute) {
			info = "006";
		} else if (id == R.id.btn_tv_voladd) {
			info = "002";
		} else if (id == R.id.btn_tv_voldesc) {
			info = "003";
		} else if (id == R.id.btn_tv_chadd) {
			info = "004";
		} else if (id == R.id.btn_tv_chdesc) {
			info = "005";
		} else if (id == R.id.btn_tv_1) {
			info = "00B";
		}

		else if (id == R.id.btn_tv_2) {
			info = "00C";
		} else if (id == R.id.btn_tv_3) {
			info = "00D";
		} else if (id == R.id.btn_tv_4) {
			info = "00E";
		} else if (id == R.id.btn_tv_5) {
			info = "00F";
		} else if (id == R.id.btn_tv_6) {
			info = "010";
		} else if (id == R.id.btn_tv_7) {
			info = "011";
		} else if (id == R.id.btn_tv_8) {
			info = "012";
		} else if (id == R.id.btn_tv_9) {
			info = "013";
		} else if (id == R.id.btn_tv_clear) {
			info = "014";
		}

		else if (id == R.id.btn_tv_0) {
			info = "00A";
		} else if (id == R.id.btn_tv_turn) {
			info = "01B";
		} else if (id == R.id.btn_tv_back) {
			info = "02A";
		} else if (id == R.id.btn_tv_menu) {
			info = "015";
		} else if (id == R.id.btn_tv_out) {
			info = "02B";
		} else if (id == R.id.btn_tv_up) {
			info = "016";
		} else if (id == R.id.btn_tv_left) {
			info = "018";
		} else if (id == R.id.btn_tv_ok) {
			info = "01A";
		}

		else if (id == R.id.btn_tv_right) {
			info = "019";
		} else if (id == R.id.btn_tv_down) {
			info = "017";
		} else if (id == R.id.btn_tv_home) {
			info = "02C";
		}
		return info;
	}

}
