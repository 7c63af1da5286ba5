/*
 * Converts between MIDI note numbers for the 88 piano keys (21 to 108) and a sound index in which
 * the white keys come first and the black keys after. Midi2Sound and Sound2Midi hold the same
 * pairs in opposite directions, so each undoes the other for every value in range, and both return
 * -1 for anything outside it.
 */
package com.weldevo.piano.tracks;

public class MidiToMySound {

	/**
	 * Looks the note up in a fixed table: the 52 white keys map in rising pitch to 0..51 and the
	 * 36 black keys to 52..87. For example 60 gives 23, while 61, the next key up, gives 68.
	 */
	public int Midi2Sound(int midi)
	{
		int sound;
		switch(midi)
		{
			// White keys in rising order; the gaps in the MIDI numbers, such as 22 between 21 and
			// 23, are the black keys handled below.
			case 21: sound = 0; break;
			case 23: sound = 1; break;
			case 24: sound = 2; break;
			case 26: sound = 3; break;
			case 28: sound = 4; break;
			case 29: sound = 5; break;
			case 31: sound = 6; break;
			case 33: sound = 7; break;
			case 35: sound = 8; break;
			case 36: sound = 9; break;
			case 38: sound = 10; break;
			case 40: sound = 11; break;
			case 41: sound = 12; break;
			case 43: sound = 13; break;
			case 45: sound = 14; break;
			case 47: sound = 15; break;
			case 48: sound = 16; break;
			case 50: sound = 17; break;
			case 52: sound = 18; break;
			case 53: sound = 19; break;
			case 55: sound = 20; break;
			case 57: sound = 21; break;
			case 59: sound = 22; break;
			case 60: sound = 23; break;
			case 62: sound = 24; break;
			case 64: sound = 25; break;
			case 65: sound = 26; break;
			case 67: sound = 27; break;
			case 69: sound = 28; break;
			case 71: sound = 29; break;
			case 72: sound = 30; break;
			case 74: sound = 31; break;
			case 76: sound = 32; break;
			case 77: sound = 33; break;
			case 79: sound = 34; break;
			case 81: sound = 35; break;
			case 83: sound = 36; break;
			case 84: sound = 37; break;
			case 86: sound = 38; break;
			case 88: sound = 39; break;
			case 89: sound = 40; break;
			case 91: sound = 41; break;
			case 93: sound = 42; break;
			case 95: sound = 43; break;
			case 96: sound = 44; break;
			case 98: sound = 45; break;
			case 100: sound = 46; break;
			case 101: sound = 47; break;
			case 103: sound = 48; break;
			case 105: sound = 49; break;
			case 107: sound = 50; break;
			case 108: sound = 51; break;
			// black
			case 22: sound = 52; break;
			case 25: sound = 53; break;
			case 27: sound = 54; break;
			case 30: sound = 55; break;
			case 32: sound = 56; break;
			case 34: sound = 57; break;
			case 37: sound = 58; break;
			case 39: sound = 59; break;
			case 42: sound = 60; break;
			case 44: sound = 61; break;
			case 46: sound = 62; break;
			case 49: sound = 63; break;
			case 51: sound = 64; break;
			case 54: sound = 65; break;
			case 56: sound = 66; break;
			case 58: sound = 67; break;
			case 61: sound = 68; break;
			case 63: sound = 69; break;
			case 66: sound = 70; break;
			case 68: sound = 71; break;
			case 70: sound = 72; break;
			case 73: sound = 73; break;
			case 75: sound = 74; break;
			case 78: sound = 75; break;
			case 80: sound = 76; break;
			case 82: sound = 77; break;
			case 85: sound = 78; break;
			case 87: sound = 79; break;
			case 90: sound = 80; break;
			case 92: sound = 81; break;
			case 94: sound = 82; break;
			case 97: sound = 83; break;
			case 99: sound = 84; break;
			case 102: sound = 85; break;
			case 104: sound = 86; break;
			case 106: sound = 87; break;
			// Any note outside 21 to 108, including negatives, yields -1, which a caller using the
			// result as an array index has to handle.
			default: sound = -1; break;			
		}
		
		return sound;
	}
	
	/**
	 * Inverse of Midi2Sound: an index from 0 to 87 gives back its MIDI note, so 23 gives 60 and 68
	 * gives 61.
	 */
	public int Sound2Midi(int sound)
	{
		int midi;
		switch(sound)
		{
			// Indices 0..51 are the white keys from 21 up to 108; keeping this block in step with
			// the one in Midi2Sound keeps the two methods inverse.
			case 0: midi = 21; break;
			case 1: midi = 23; break;
			case 2: midi = 24; break;
			case 3: midi = 26; break;
			case 4: midi = 28; break;
			case 5: midi = 29; break;
			case 6: midi = 31; break;
			case 7: midi = 33; break;
			case 8: midi = 35; break;
			case 9: midi = 36; break;
			case 10: midi = 38; break;
			case 11: midi = 40; break;
			case 12: midi = 41; break;
			case 13: midi = 43; break;
			case 14: midi = 45; break;
			case 15: midi = 47; break;
			case 16: midi = 48; break;
			case 17: midi = 50; break;
			case 18: midi = 52; break;
			case 19: midi = 53; break;
			case 20: midi = 55; break;
			case 21: midi = 57; break;
			case 22: midi = 59; break;
			case 23: midi = 60; break;
			case 24: midi = 62; break;
			case 25: midi = 64; break;
			case 26: midi = 65; break;
			case 27: midi = 67; break;
			case 28: midi = 69; break;
			case 29: midi = 71; break;
			case 30: midi = 72; break;
			case 31: midi = 74; break;
			case 32: midi = 76; break;
			case 33: midi = 77; break;
			case 34: midi = 79; break;
			case 35: midi = 81; break;
			case 36: midi = 83; break;
			case 37: midi = 84; break;
			case 38: midi = 86; break;
			case 39: midi = 88; break;
			case 40: midi = 89; break;
			case 41: midi = 91; break;
			case 42: midi = 93; break;
			case 43: midi = 95; break;
			case 44: midi = 96; break;
			case 45: midi = 98; break;
			case 46: midi = 100; break;
			case 47: midi = 101; break;
			case 48: midi = 103; break;
			case 49: midi = 105; break;
			case 50: midi = 107; break;
			case 51: midi = 108; break;
			// black
			case 52: midi = 22; break;
			case 53: midi = 25; break;
			case 54: midi = 27; break;
			case 55: midi = 30; break;
			case 56: midi = 32; break;
			case 57: midi = 34; break;
			case 58: midi = 37; break;
			case 59: midi = 39; break;
			case 60: midi = 42; break;
			case 61: midi = 44; break;
			case 62: midi = 46; break;
			case 63: midi = 49; break;
			case 64: midi = 51; break;
			case 65: midi = 54; break;
			case 66: midi = 56; break;
			case 67: midi = 58; break;
			case 68: midi = 61; break;
			case 69: midi = 63; break;
			case 70: midi = 66; break;
			case 71: midi = 68; break;
			case 72: midi = 70; break;
			case 73: midi = 73; break;
			case 74: midi = 75; break;
			case 75: midi = 78; break;
			case 76: midi = 80; break;
			case 77: midi = 82; break;
			case 78: midi = 85; break;
			case 79: midi = 87; break;
			case 80: midi = 90; break;
			case 81: midi = 92; break;
			case 82: midi = 94; break;
			case 83: midi = 97; break;
			case 84: midi = 99; break;
			case 85: midi = 102; break;
			case 86: midi = 104; break;
			case 87: midi = 106; break;
			// Indices below 0 or above 87 have no key and return -1.
			default: midi = -1; break;
		}
		
		return midi;
	}
}
