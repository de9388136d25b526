/*
 * Builds pairs of raw HashMaps when the class is first initialized: one map of each pair turns
 * enum constants into tag constants, and the other turns tags back into enum constants. Six of the
 * maps are published through static fields. primaryEnums and its inverse pair ProtoEnumF with
 * TypeTags, secondaryEnums and its inverse pair ProtoEnumI, and tertiaryEnums and its inverse pair
 * ProtoEnumK. Enums A to E, G, H, J and L to N are paired with FieldTags constants in maps held in
 * local variables of the static initializer. A separate static check on a length-prefixed byte
 * array uses no map and can be called on its own.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

public abstract class ProtoEnumMaps {
	/**
	 * The references are final, but the maps themselves stay mutable: code outside this class can
	 * put or remove entries. A get on a tag or constant that was never added returns null rather
	 * than throwing.
	 */
	public static final HashMap primaryEnums, primaryEnumsInverse, secondaryEnums;
	public static final HashMap secondaryEnumsInverse, tertiaryEnums, tertiaryEnumsInverse;

	// Skips the first byte, reads a short- or long-form length and compares it with the bytes left.
	public static boolean isLengthMismatch(byte[] data) {
		// ByteArrayInputStream reads straight from the given array, and its available() is the
		// exact count of bytes not yet read, which makes the final comparison exact.
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		// The first byte is read and dropped whatever its value. On an empty array this read
		// returns -1, and so does the next one.
		stream.read();
		int length = stream.read();
		// End of stream at the second byte gives -1, which can never equal available(), so arrays
		// of zero or one byte always count as a mismatch.
		if(length < 0) {
			length = -1;
		} else if((length & 128) != 0) {
			int longLength = 0;
			for(int remaining = length & 127; remaining != 0; --remaining) {
				// If the array ends inside the length bytes, read returns -1 and that -1 is added
				// into the sum. With more than four length bytes the earliest ones are shifted out
				// of the 32-bit int, and the sum can turn negative, which then never matches
				// available().
				longLength = (longLength << 8) + stream.read();
			}
			length = longLength;
		}
		// In short form the second byte itself, 0 to 127, is the length. A second byte of 5
		// followed by exactly five bytes returns false; four or six following bytes return true.
		// Any bytes beyond the declared length also give true.
		return length != stream.available();
	}

	static {
		// Lookup tables from each enum value to its tag and back.
		ProtoTag rootTag = TypeTags.ROOT_TAG;
		// Every enum gets a forward map keyed by its constants and an inverse map keyed by tags.
		// Both are raw HashMaps, so nothing at compile time ties their keys or values to a type.
		HashMap enumBToTag = new HashMap();
		HashMap tagToEnumB = new HashMap();
		HashMap enumCToTag = new HashMap();
		HashMap tagToEnumC = new HashMap();
		HashMap enumAToTag = new HashMap();
		HashMap tagToEnumA = new HashMap();
		new HashMap();
		new HashMap();
		HashMap enumDToTag = new HashMap();
		HashMap tagToEnumD = new HashMap();
		HashMap enumEToTag = new HashMap();
		HashMap tagToEnumE = new HashMap();
		HashMap enumGToTag = new HashMap();
		HashMap tagToEnumG = new HashMap();
		HashMap enumHToTag = new HashMap();
		HashMap tagToEnumH = new HashMap();
		new HashMap();
		new HashMap();
		HashMap enumJToTag = new HashMap();
		HashMap tagToEnumJ = new HashMap();
		// These six assignments are the only writes to the public fields, since final static
		// fields must be assigned exactly once in the initializer. Class initialization finishes
		// before other code can read them, so each entry put below is visible to any reader that
		// runs afterwards.
		primaryEnums = new HashMap();
		primaryEnumsInverse = new HashMap();
		secondaryEnums = new HashMap();
		secondaryEnumsInverse = new HashMap();
		tertiaryEnums = new HashMap();
		tertiaryEnumsInverse = new HashMap();
		HashMap enumLToTag = new HashMap();
		HashMap tagToEnumL = new HashMap();
		HashMap enumMToTag = new HashMap();
		HashMap tagToEnumM = new HashMap();
		HashMap enumNToTag = new HashMap();
		HashMap tagToEnumN = new HashMap();
		// Forward map for ProtoEnumA holds ten entries, VARIANT_n to FieldTags.A_VARIANT_n for n
		// from 1 to 10. Any constant not listed here makes get return null.
		enumAToTag.put(ProtoEnumA.VARIANT_1, FieldTags.A_VARIANT_1);
		enumAToTag.put(ProtoEnumA.VARIANT_2, FieldTags.A_VARIANT_2);
		enumAToTag.put(ProtoEnumA.VARIANT_3, FieldTags.A_VARIANT_3);
		enumAToTag.put(ProtoEnumA.VARIANT_4, FieldTags.A_VARIANT_4);
		enumAToTag.put(ProtoEnumA.VARIANT_5, FieldTags.A_VARIANT_5);
		enumAToTag.put(ProtoEnumA.VARIANT_6, FieldTags.A_VARIANT_6);
		enumAToTag.put(ProtoEnumA.VARIANT_7, FieldTags.A_VARIANT_7);
		enumAToTag.put(ProtoEnumA.VARIANT_8, FieldTags.A_VARIANT_8);
		enumAToTag.put(ProtoEnumA.VARIANT_9, FieldTags.A_VARIANT_9);
		enumAToTag.put(ProtoEnumA.VARIANT_10, FieldTags.A_VARIANT_10);
		// Inverse of the ten A entries, keyed by tag. If two of these tag constants were equal,
		// the later put would overwrite the earlier one, leaving nine entries and one variant
		// unreachable through this map.
		tagToEnumA.put(FieldTags.A_VARIANT_1, ProtoEnumA.VARIANT_1);
		tagToEnumA.put(FieldTags.A_VARIANT_2, ProtoEnumA.VARIANT_2);
		tagToEnumA.put(FieldTags.A_VARIANT_3, ProtoEnumA.VARIANT_3);
		tagToEnumA.put(FieldTags.A_VARIANT_4, ProtoEnumA.VARIANT_4);
		tagToEnumA.put(FieldTags.A_VARIANT_5, ProtoEnumA.VARIANT_5);
		tagToEnumA.put(FieldTags.A_VARIANT_6, ProtoEnumA.VARIANT_6);
		tagToEnumA.put(FieldTags.A_VARIANT_7, ProtoEnumA.VARIANT_7);
		tagToEnumA.put(FieldTags.A_VARIANT_8, ProtoEnumA.VARIANT_8);
		tagToEnumA.put(FieldTags.A_VARIANT_9, ProtoEnumA.VARIANT_9);
		tagToEnumA.put(FieldTags.A_VARIANT_10, ProtoEnumA.VARIANT_10);
		// ProtoEnumB has six variants, each paired with the B tag of the same number.
		enumBToTag.put(ProtoEnumB.VARIANT_1, FieldTags.B_VARIANT_1);
		enumBToTag.put(ProtoEnumB.VARIANT_2, FieldTags.B_VARIANT_2);
		enumBToTag.put(ProtoEnumB.VARIANT_3, FieldTags.B_VARIANT_3);
		enumBToTag.put(ProtoEnumB.VARIANT_4, FieldTags.B_VARIANT_4);
		enumBToTag.put(ProtoEnumB.VARIANT_5, FieldTags.B_VARIANT_5);
		enumBToTag.put(ProtoEnumB.VARIANT_6, FieldTags.B_VARIANT_6);
		// Inverse of the six B pairs. The forward and inverse maps are filled independently, so a
		// new variant has to be added to both.
		tagToEnumB.put(FieldTags.B_VARIANT_1, ProtoEnumB.VARIANT_1);
		tagToEnumB.put(FieldTags.B_VARIANT_2, ProtoEnumB.VARIANT_2);
		tagToEnumB.put(FieldTags.B_VARIANT_3, ProtoEnumB.VARIANT_3);
		tagToEnumB.put(FieldTags.B_VARIANT_4, ProtoEnumB.VARIANT_4);
		tagToEnumB.put(FieldTags.B_VARIANT_5, ProtoEnumB.VARIANT_5);
		tagToEnumB.put(FieldTags.B_VARIANT_6, ProtoEnumB.VARIANT_6);
		// Eighteen ProtoEnumC variants map forward to the C tags of the same number.
		enumCToTag.put(ProtoEnumC.VARIANT_1, FieldTags.C_VARIANT_1);
		enumCToTag.put(ProtoEnumC.VARIANT_2, FieldTags.C_VARIANT_2);
		enumCToTag.put(ProtoEnumC.VARIANT_3, FieldTags.C_VARIANT_3);
		enumCToTag.put(ProtoEnumC.VARIANT_4, FieldTags.C_VARIANT_4);
		enumCToTag.put(ProtoEnumC.VARIANT_5, FieldTags.C_VARIANT_5);
		enumCToTag.put(ProtoEnumC.VARIANT_6, FieldTags.C_VARIANT_6);
		enumCToTag.put(ProtoEnumC.VARIANT_7, FieldTags.C_VARIANT_7);
		enumCToTag.put(ProtoEnumC.VARIANT_8, FieldTags.C_VARIANT_8);
		enumCToTag.put(ProtoEnumC.VARIANT_9, FieldTags.C_VARIANT_9);
		enumCToTag.put(ProtoEnumC.VARIANT_10, FieldTags.C_VARIANT_10);
		enumCToTag.put(ProtoEnumC.VARIANT_11, FieldTags.C_VARIANT_11);
		enumCToTag.put(ProtoEnumC.VARIANT_12, FieldTags.C_VARIANT_12);
		enumCToTag.put(ProtoEnumC.VARIANT_13, FieldTags.C_VARIANT_13);
		enumCToTag.put(ProtoEnumC.VARIANT_14, FieldTags.C_VARIANT_14);
		enumCToTag.put(ProtoEnumC.VARIANT_15, FieldTags.C_VARIANT_15);
		enumCToTag.put(ProtoEnumC.VARIANT_16, FieldTags.C_VARIANT_16);
		enumCToTag.put(ProtoEnumC.VARIANT_17, FieldTags.C_VARIANT_17);
		enumCToTag.put(ProtoEnumC.VARIANT_18, FieldTags.C_VARIANT_18);
		// Inverse of the eighteen C pairs, in the same order. The order of puts matters only when
		// a key repeats, because the last put for a key wins.
		tagToEnumC.put(FieldTags.C_VARIANT_1, ProtoEnumC.VARIANT_1);
		tagToEnumC.put(FieldTags.C_VARIANT_2, ProtoEnumC.VARIANT_2);
		tagToEnumC.put(FieldTags.C_VARIANT_3, ProtoEnumC.VARIANT_3);
		tagToEnumC.put(FieldTags.C_VARIANT_4, ProtoEnumC.VARIANT_4);
		tagToEnumC.put(FieldTags.C_VARIANT_5, ProtoEnumC.VARIANT_5);
		tagToEnumC.put(FieldTags.C_VARIANT_6, ProtoEnumC.VARIANT_6);
		tagToEnumC.put(FieldTags.C_VARIANT_7, ProtoEnumC.VARIANT_7);
		tagToEnumC.put(FieldTags.C_VARIANT_8, ProtoEnumC.VARIANT_8);
		tagToEnumC.put(FieldTags.C_VARIANT_9, ProtoEnumC.VARIANT_9);
		tagToEnumC.put(FieldTags.C_VARIANT_10, ProtoEnumC.VARIANT_10);
		tagToEnumC.put(FieldTags.C_VARIANT_11, ProtoEnumC.VARIANT_11);
		tagToEnumC.put(FieldTags.C_VARIANT_12, ProtoEnumC.VARIANT_12);
		tagToEnumC.put(FieldTags.C_VARIANT_13, ProtoEnumC.VARIANT_13);
		tagToEnumC.put(FieldTags.C_VARIANT_14, ProtoEnumC.VARIANT_14);
		tagToEnumC.put(FieldTags.C_VARIANT_15, ProtoEnumC.VARIANT_15);
		tagToEnumC.put(FieldTags.C_VARIANT_16, ProtoEnumC.VARIANT_16);
		tagToEnumC.put(FieldTags.C_VARIANT_17, ProtoEnumC.VARIANT_17);
		tagToEnumC.put(FieldTags.C_VARIANT_18, ProtoEnumC.VARIANT_18);
		// ProtoEnumD has six forward pairs to the D tags.
		enumDToTag.put(ProtoEnumD.VARIANT_1, FieldTags.D_VARIANT_1);
		enumDToTag.put(ProtoEnumD.VARIANT_2, FieldTags.D_VARIANT_2);
		enumDToTag.put(ProtoEnumD.VARIANT_3, FieldTags.D_VARIANT_3);
		enumDToTag.put(ProtoEnumD.VARIANT_4, FieldTags.D_VARIANT_4);
		enumDToTag.put(ProtoEnumD.VARIANT_5, FieldTags.D_VARIANT_5);
		enumDToTag.put(ProtoEnumD.VARIANT_6, FieldTags.D_VARIANT_6);
		// Inverse of the D pairs, from each D tag back to its variant.
		tagToEnumD.put(FieldTags.D_VARIANT_1, ProtoEnumD.VARIANT_1);
		tagToEnumD.put(FieldTags.D_VARIANT_2, ProtoEnumD.VARIANT_2);
		tagToEnumD.put(FieldTags.D_VARIANT_3, ProtoEnumD.VARIANT_3);
		tagToEnumD.put(FieldTags.D_VARIANT_4, ProtoEnumD.VARIANT_4);
		tagToEnumD.put(FieldTags.D_VARIANT_5, ProtoEnumD.VARIANT_5);
		tagToEnumD.put(FieldTags.D_VARIANT_6, ProtoEnumD.VARIANT_6);
		// ProtoEnumE has two variants here, and the forward map holds only the main tag for each,
		// not its alias.
		enumEToTag.put(ProtoEnumE.VARIANT_1, FieldTags.E_VARIANT_1);
		enumEToTag.put(ProtoEnumE.VARIANT_2, FieldTags.E_VARIANT_2);
		// The E inverse holds four keys for two values, because each main tag and its ALIAS tag
		// resolve to the same variant. Going from E_VARIANT_1_ALIAS to VARIANT_1 and then forward
		// again yields E_VARIANT_1, so a round trip through both maps does not keep the alias.
		tagToEnumE.put(FieldTags.E_VARIANT_1, ProtoEnumE.VARIANT_1);
		tagToEnumE.put(FieldTags.E_VARIANT_2, ProtoEnumE.VARIANT_2);
		tagToEnumE.put(FieldTags.E_VARIANT_1_ALIAS, ProtoEnumE.VARIANT_1);
		tagToEnumE.put(FieldTags.E_VARIANT_2_ALIAS, ProtoEnumE.VARIANT_2);
		// First published pair: the three ProtoEnumF variants map to TypeTags constants, not to
		// FieldTags as the local maps do.
		primaryEnums.put(ProtoEnumF.VARIANT_1, TypeTags.F_VARIANT_1);
		primaryEnums.put(ProtoEnumF.VARIANT_2, TypeTags.F_VARIANT_2);
		primaryEnums.put(ProtoEnumF.VARIANT_3, TypeTags.F_VARIANT_3);
		// Inverse of primaryEnums, keyed by the three F type tags.
		primaryEnumsInverse.put(TypeTags.F_VARIANT_1, ProtoEnumF.VARIANT_1);
		primaryEnumsInverse.put(TypeTags.F_VARIANT_2, ProtoEnumF.VARIANT_2);
		primaryEnumsInverse.put(TypeTags.F_VARIANT_3, ProtoEnumF.VARIANT_3);
		// ProtoEnumG has six forward pairs to the G tags.
		enumGToTag.put(ProtoEnumG.VARIANT_1, FieldTags.G_VARIANT_1);
		enumGToTag.put(ProtoEnumG.VARIANT_2, FieldTags.G_VARIANT_2);
		enumGToTag.put(ProtoEnumG.VARIANT_3, FieldTags.G_VARIANT_3);
		enumGToTag.put(ProtoEnumG.VARIANT_4, FieldTags.G_VARIANT_4);
		enumGToTag.put(ProtoEnumG.VARIANT_5, FieldTags.G_VARIANT_5);
		enumGToTag.put(ProtoEnumG.VARIANT_6, FieldTags.G_VARIANT_6);
		// Inverse of the G pairs.
		tagToEnumG.put(FieldTags.G_VARIANT_1, ProtoEnumG.VARIANT_1);
		tagToEnumG.put(FieldTags.G_VARIANT_2, ProtoEnumG.VARIANT_2);
		tagToEnumG.put(FieldTags.G_VARIANT_3, ProtoEnumG.VARIANT_3);
		tagToEnumG.put(FieldTags.G_VARIANT_4, ProtoEnumG.VARIANT_4);
		tagToEnumG.put(FieldTags.G_VARIANT_5, ProtoEnumG.VARIANT_5);
		tagToEnumG.put(FieldTags.G_VARIANT_6, ProtoEnumG.VARIANT_6);
		// ProtoEnumH has six forward pairs to the H tags.
		enumHToTag.put(ProtoEnumH.VARIANT_1, FieldTags.H_VARIANT_1);
		enumHToTag.put(ProtoEnumH.VARIANT_2, FieldTags.H_VARIANT_2);
		enumHToTag.put(ProtoEnumH.VARIANT_3, FieldTags.H_VARIANT_3);
		enumHToTag.put(ProtoEnumH.VARIANT_4, FieldTags.H_VARIANT_4);
		enumHToTag.put(ProtoEnumH.VARIANT_5, FieldTags.H_VARIANT_5);
		enumHToTag.put(ProtoEnumH.VARIANT_6, FieldTags.H_VARIANT_6);
		// Inverse of the H pairs.
		tagToEnumH.put(FieldTags.H_VARIANT_1, ProtoEnumH.VARIANT_1);
		tagToEnumH.put(FieldTags.H_VARIANT_2, ProtoEnumH.VARIANT_2);
		tagToEnumH.put(FieldTags.H_VARIANT_3, ProtoEnumH.VARIANT_3);
		tagToEnumH.put(FieldTags.H_VARIANT_4, ProtoEnumH.VARIANT_4);
		tagToEnumH.put(FieldTags.H_VARIANT_5, ProtoEnumH.VARIANT_5);
		tagToEnumH.put(FieldTags.H_VARIANT_6, ProtoEnumH.VARIANT_6);
		secondaryEnums.put(ProtoEnumI.VARIANT_1, TypeTags.I_VARIANT_1);
		secondaryEnums.put(ProtoEnumI.VARIANT_2, TypeTags.I_VARIANT_2);
		secondaryEnums.put(ProtoEnumI.VARIANT_3, TypeTags.I_VARIANT_3);
		secondaryEnums.put(ProtoEnumI.VARIANT_4, TypeTags.I_VARIANT_4);
		secondaryEnums.put(ProtoEnumI.VARIANT_5, TypeTags.I_VARIANT_5);
		secondaryEnums.put(ProtoEnumI.VARIANT_6, TypeTags.I_VARIANT_6);
		secondaryEnumsInverse.put(TypeTags.I_VARIANT_1, ProtoEnumI.VARIANT_1);
		secondaryEnumsInverse.put(TypeTags.I_VARIANT_2, ProtoEnumI.VARIANT_2);
		secondaryEnumsInverse.put(TypeTags.I_VARIANT_3, ProtoEnumI.VARIANT_3);
		secondaryEnumsInverse.put(TypeTags.I_VARIANT_4, ProtoEnumI.VARIANT_4);
		secondaryEnumsInverse.put(TypeTags.I_VARIANT_5, ProtoEnumI.VARIANT_5);
		secondaryEnumsInverse.put(TypeTags.I_VARIANT_6, ProtoEnumI.VARIANT_6);
		// For ProtoEnumJ the inverse is filled before the forward map. The two maps share no
		// state, so this order makes no difference to either.
		tagToEnumJ.put(FieldTags.J_VARIANT_1, ProtoEnumJ.VARIANT_1);
		tagToEnumJ.put(FieldTags.J_VARIANT_2, ProtoEnumJ.VARIANT_2);
		tagToEnumJ.put(FieldTags.J_VARIANT_3, ProtoEnumJ.VARIANT_3);
		enumJToTag.put(ProtoEnumJ.VARIANT_1, FieldTags.J_VARIANT_1);
		enumJToTag.put(ProtoEnumJ.VARIANT_2, FieldTags.J_VARIANT_2);
		enumJToTag.put(ProtoEnumJ.VARIANT_3, FieldTags.J_VARIANT_3);
		// Third published pair, and the largest of the three: twenty-four ProtoEnumK variants map
		// to the TypeTags K constants.
		tertiaryEnums.put(ProtoEnumK.VARIANT_1, TypeTags.K_VARIANT_1);
		tertiaryEnums.put(ProtoEnumK.VARIANT_2, TypeTags.K_VARIANT_2);
		tertiaryEnums.put(ProtoEnumK.VARIANT_3, TypeTags.K_VARIANT_3);
		tertiaryEnums.put(ProtoEnumK.VARIANT_4, TypeTags.K_VARIANT_4);
		tertiaryEnums.put(ProtoEnumK.VARIANT_5, TypeTags.K_VARIANT_5);
		tertiaryEnums.put(ProtoEnumK.VARIANT_6, TypeTags.K_VARIANT_6);
		tertiaryEnums.put(ProtoEnumK.VARIANT_7, TypeTags.K_VARIANT_7);
		tertiaryEnums.put(ProtoEnumK.VARIANT_8, TypeTags.K_VARIANT_8);
		tertiaryEnums.put(ProtoEnumK.VARIANT_9, TypeTags.K_VARIANT_9);
		tertiaryEnums.put(ProtoEnumK.VARIANT_10, TypeTags.K_VARIANT_10);
		tertiaryEnums.put(ProtoEnumK.VARIANT_11, TypeTags.K_VARIANT_11);
		tertiaryEnums.put(ProtoEnumK.VARIANT_12, TypeTags.K_VARIANT_12);
		tertiaryEnums.put(ProtoEnumK.VARIANT_13, TypeTags.K_VARIANT_13);
		tertiaryEnums.put(ProtoEnumK.VARIANT_14, TypeTags.K_VARIANT_14);
		tertiaryEnums.put(ProtoEnumK.VARIANT_15, TypeTags.K_VARIANT_15);
		tertiaryEnums.put(ProtoEnumK.VARIANT_16, TypeTags.K_VARIANT_16);
		tertiaryEnums.put(ProtoEnumK.VARIANT_17, TypeTags.K_VARIANT_17);
		tertiaryEnums.put(ProtoEnumK.VARIANT_18, TypeTags.K_VARIANT_18);
		tertiaryEnums.put(ProtoEnumK.VARIANT_19, TypeTags.K_VARIANT_19);
		tertiaryEnums.put(ProtoEnumK.VARIANT_20, TypeTags.K_VARIANT_20);
		tertiaryEnums.put(ProtoEnumK.VARIANT_21, TypeTags.K_VARIANT_21);
		tertiaryEnums.put(ProtoEnumK.VARIANT_22, TypeTags.K_VARIANT_22);
		tertiaryEnums.put(ProtoEnumK.VARIANT_23, TypeTags.K_VARIANT_23);
		tertiaryEnums.put(ProtoEnumK.VARIANT_24, TypeTags.K_VARIANT_24);
		// Inverse of tertiaryEnums. With distinct tags it holds twenty-four entries, one per
		// variant, so a lookup in one map followed by the other returns the starting value.
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_1, ProtoEnumK.VARIANT_1);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_2, ProtoEnumK.VARIANT_2);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_3, ProtoEnumK.VARIANT_3);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_4, ProtoEnumK.VARIANT_4);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_5, ProtoEnumK.VARIANT_5);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_6, ProtoEnumK.VARIANT_6);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_7, ProtoEnumK.VARIANT_7);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_8, ProtoEnumK.VARIANT_8);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_9, ProtoEnumK.VARIANT_9);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_10, ProtoEnumK.VARIANT_10);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_11, ProtoEnumK.VARIANT_11);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_12, ProtoEnumK.VARIANT_12);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_13, ProtoEnumK.VARIANT_13);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_14, ProtoEnumK.VARIANT_14);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_15, ProtoEnumK.VARIANT_15);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_16, ProtoEnumK.VARIANT_16);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_17, ProtoEnumK.VARIANT_17);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_18, ProtoEnumK.VARIANT_18);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_19, ProtoEnumK.VARIANT_19);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_20, ProtoEnumK.VARIANT_20);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_21, ProtoEnumK.VARIANT_21);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_22, ProtoEnumK.VARIANT_22);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_23, ProtoEnumK.VARIANT_23);
		tertiaryEnumsInverse.put(TypeTags.K_VARIANT_24, ProtoEnumK.VARIANT_24);
		// ProtoEnumL has four forward pairs to the L tags.
		enumLToTag.put(ProtoEnumL.VARIANT_1, FieldTags.L_VARIANT_1);
		enumLToTag.put(ProtoEnumL.VARIANT_2, FieldTags.L_VARIANT_2);
		enumLToTag.put(ProtoEnumL.VARIANT_3, FieldTags.L_VARIANT_3);
		enumLToTag.put(ProtoEnumL.VARIANT_4, FieldTags.L_VARIANT_4);
		// Inverse of the L pairs.
		tagToEnumL.put(FieldTags.L_VARIANT_1, ProtoEnumL.VARIANT_1);
		tagToEnumL.put(FieldTags.L_VARIANT_2, ProtoEnumL.VARIANT_2);
		tagToEnumL.put(FieldTags.L_VARIANT_3, ProtoEnumL.VARIANT_3);
		tagToEnumL.put(FieldTags.L_VARIANT_4, ProtoEnumL.VARIANT_4);
		// ProtoEnumM is the largest enum mapped here: forty-four variants, VARIANT_1 through
		// VARIANT_44, each mapped to the M tag of the same number.
		enumMToTag.put(ProtoEnumM.VARIANT_1, FieldTags.M_VARIANT_1);
		enumMToTag.put(ProtoEnumM.VARIANT_2, FieldTags.M_VARIANT_2);
		enumMToTag.put(ProtoEnumM.VARIANT_3, FieldTags.M_VARIANT_3);
		enumMToTag.put(ProtoEnumM.VARIANT_4, FieldTags.M_VARIANT_4);
		enumMToTag.put(ProtoEnumM.VARIANT_5, FieldTags.M_VARIANT_5);
		enumMToTag.put(ProtoEnumM.VARIANT_6, FieldTags.M_VARIANT_6);
		enumMToTag.put(ProtoEnumM.VARIANT_7, FieldTags.M_VARIANT_7);
		enumMToTag.put(ProtoEnumM.VARIANT_8, FieldTags.M_VARIANT_8);
		enumMToTag.put(ProtoEnumM.VARIANT_9, FieldTags.M_VARIANT_9);
		enumMToTag.put(ProtoEnumM.VARIANT_10, FieldTags.M_VARIANT_10);
		enumMToTag.put(ProtoEnumM.VARIANT_11, FieldTags.M_VARIANT_11);
		enumMToTag.put(ProtoEnumM.VARIANT_12, FieldTags.M_VARIANT_12);
		enumMToTag.put(ProtoEnumM.VARIANT_13, FieldTags.M_VARIANT_13);
		enumMToTag.put(ProtoEnumM.VARIANT_14, FieldTags.M_VARIANT_14);
		enumMToTag.put(ProtoEnumM.VARIANT_15, FieldTags.M_VARIANT_15);
		enumMToTag.put(ProtoEnumM.VARIANT_16, FieldTags.M_VARIANT_16);
		enumMToTag.put(ProtoEnumM.VARIANT_17, FieldTags.M_VARIANT_17);
		enumMToTag.put(ProtoEnumM.VARIANT_18, FieldTags.M_VARIANT_18);
		enumMToTag.put(ProtoEnumM.VARIANT_19, FieldTags.M_VARIANT_19);
		enumMToTag.put(ProtoEnumM.VARIANT_20, FieldTags.M_VARIANT_20);
		enumMToTag.put(ProtoEnumM.VARIANT_21, FieldTags.M_VARIANT_21);
		enumMToTag.put(ProtoEnumM.VARIANT_22, FieldTags.M_VARIANT_22);
		enumMToTag.put(ProtoEnumM.VARIANT_23, FieldTags.M_VARIANT_23);
		enumMToTag.put(ProtoEnumM.VARIANT_24, FieldTags.M_VARIANT_24);
		enumMToTag.put(ProtoEnumM.VARIANT_25, FieldTags.M_VARIANT_25);
		enumMToTag.put(ProtoEnumM.VARIANT_26, FieldTags.M_VARIANT_26);
		enumMToTag.put(ProtoEnumM.VARIANT_27, FieldTags.M_VARIANT_27);
		enumMToTag.put(ProtoEnumM.VARIANT_28, FieldTags.M_VARIANT_28);
		enumMToTag.put(ProtoEnumM.VARIANT_29, FieldTags.M_VARIANT_29);
		enumMToTag.put(ProtoEnumM.VARIANT_30, FieldTags.M_VARIANT_30);
		enumMToTag.put(ProtoEnumM.VARIANT_31, FieldTags.M_VARIANT_31);
		enumMToTag.put(ProtoEnumM.VARIANT_32, FieldTags.M_VARIANT_32);
		enumMToTag.put(ProtoEnumM.VARIANT_33, FieldTags.M_VARIANT_33);
		enumMToTag.put(ProtoEnumM.VARIANT_34, FieldTags.M_VARIANT_34);
		enumMToTag.put(ProtoEnumM.VARIANT_35, FieldTags.M_VARIANT_35);
		enumMToTag.put(ProtoEnumM.VARIANT_36, FieldTags.M_VARIANT_36);
		enumMToTag.put(ProtoEnumM.VARIANT_37, FieldTags.M_VARIANT_37);
		enumMToTag.put(ProtoEnumM.VARIANT_38, FieldTags.M_VARIANT_38);
		enumMToTag.put(ProtoEnumM.VARIANT_39, FieldTags.M_VARIANT_39);
		enumMToTag.put(ProtoEnumM.VARIANT_40, FieldTags.M_VARIANT_40);
		enumMToTag.put(ProtoEnumM.VARIANT_41, FieldTags.M_VARIANT_41);
		enumMToTag.put(ProtoEnumM.VARIANT_42, FieldTags.M_VARIANT_42);
		enumMToTag.put(ProtoEnumM.VARIANT_43, FieldTags.M_VARIANT_43);
		enumMToTag.put(ProtoEnumM.VARIANT_44, FieldTags.M_VARIANT_44);
		// Inverse of the forty-four M pairs. A variant added to one M map and not the other makes
		// lookups in one direction return null.
		tagToEnumM.put(FieldTags.M_VARIANT_1, ProtoEnumM.VARIANT_1);
		tagToEnumM.put(FieldTags.M_VARIANT_2, ProtoEnumM.VARIANT_2);
		tagToEnumM.put(FieldTags.M_VARIANT_3, ProtoEnumM.VARIANT_3);
		tagToEnumM.put(FieldTags.M_VARIANT_4, ProtoEnumM.VARIANT_4);
		tagToEnumM.put(FieldTags.M_VARIANT_5, ProtoEnumM.VARIANT_5);
		tagToEnumM.put(FieldTags.M_VARIANT_6, ProtoEnumM.VARIANT_6);
		tagToEnumM.put(FieldTags.M_VARIANT_7, ProtoEnumM.VARIANT_7);
		tagToEnumM.put(FieldTags.M_VARIANT_8, ProtoEnumM.VARIANT_8);
		tagToEnumM.put(FieldTags.M_VARIANT_9, ProtoEnumM.VARIANT_9);
		tagToEnumM.put(FieldTags.M_VARIANT_10, ProtoEnumM.VARIANT_10);
		tagToEnumM.put(FieldTags.M_VARIANT_11, ProtoEnumM.VARIANT_11);
		tagToEnumM.put(FieldTags.M_VARIANT_12, ProtoEnumM.VARIANT_12);
		tagToEnumM.put(FieldTags.M_VARIANT_13, ProtoEnumM.VARIANT_13);
		tagToEnumM.put(FieldTags.M_VARIANT_14, ProtoEnumM.VARIANT_14);
		tagToEnumM.put(FieldTags.M_VARIANT_15, ProtoEnumM.VARIANT_15);
		tagToEnumM.put(FieldTags.M_VARIANT_16, ProtoEnumM.VARIANT_16);
		tagToEnumM.put(FieldTags.M_VARIANT_17, ProtoEnumM.VARIANT_17);
		tagToEnumM.put(FieldTags.M_VARIANT_18, ProtoEnumM.VARIANT_18);
		tagToEnumM.put(FieldTags.M_VARIANT_19, ProtoEnumM.VARIANT_19);
		tagToEnumM.put(FieldTags.M_VARIANT_20, ProtoEnumM.VARIANT_20);
		tagToEnumM.put(FieldTags.M_VARIANT_21, ProtoEnumM.VARIANT_21);
		tagToEnumM.put(FieldTags.M_VARIANT_22, ProtoEnumM.VARIANT_22);
		tagToEnumM.put(FieldTags.M_VARIANT_23, ProtoEnumM.VARIANT_23);
		tagToEnumM.put(FieldTags.M_VARIANT_24, ProtoEnumM.VARIANT_24);
		tagToEnumM.put(FieldTags.M_VARIANT_25, ProtoEnumM.VARIANT_25);
		tagToEnumM.put(FieldTags.M_VARIANT_26, ProtoEnumM.VARIANT_26);
		tagToEnumM.put(FieldTags.M_VARIANT_27, ProtoEnumM.VARIANT_27);
		tagToEnumM.put(FieldTags.M_VARIANT_28, ProtoEnumM.VARIANT_28);
		tagToEnumM.put(FieldTags.M_VARIANT_29, ProtoEnumM.VARIANT_29);
		tagToEnumM.put(FieldTags.M_VARIANT_30, ProtoEnumM.VARIANT_30);
		tagToEnumM.put(FieldTags.M_VARIANT_31, ProtoEnumM.VARIANT_31);
		tagToEnumM.put(FieldTags.M_VARIANT_32, ProtoEnumM.VARIANT_32);
		tagToEnumM.put(FieldTags.M_VARIANT_33, ProtoEnumM.VARIANT_33);
		tagToEnumM.put(FieldTags.M_VARIANT_34, ProtoEnumM.VARIANT_34);
		tagToEnumM.put(FieldTags.M_VARIANT_35, ProtoEnumM.VARIANT_35);
		tagToEnumM.put(FieldTags.M_VARIANT_36, ProtoEnumM.VARIANT_36);
		tagToEnumM.put(FieldTags.M_VARIANT_37, ProtoEnumM.VARIANT_37);
		tagToEnumM.put(FieldTags.M_VARIANT_38, ProtoEnumM.VARIANT_38);
		tagToEnumM.put(FieldTags.M_VARIANT_39, ProtoEnumM.VARIANT_39);
		tagToEnumM.put(FieldTags.M_VARIANT_40, ProtoEnumM.VARIANT_40);
		tagToEnumM.put(FieldTags.M_VARIANT_41, ProtoEnumM.VARIANT_41);
		tagToEnumM.put(FieldTags.M_VARIANT_42, ProtoEnumM.VARIANT_42);
		tagToEnumM.put(FieldTags.M_VARIANT_43, ProtoEnumM.VARIANT_43);
		tagToEnumM.put(FieldTags.M_VARIANT_44, ProtoEnumM.VARIANT_44);
		// ProtoEnumN has three pairs, with the inverse filled first as for J.
		tagToEnumN.put(FieldTags.N_VARIANT_1, ProtoEnumN.VARIANT_1);
		tagToEnumN.put(FieldTags.N_VARIANT_2, ProtoEnumN.VARIANT_2);
		tagToEnumN.put(FieldTags.N_VARIANT_3, ProtoEnumN.VARIANT_3);
		// Forward N pairs, mirroring the three inverse entries just above; these are the last puts
		// of the static initializer.
		enumNToTag.put(ProtoEnumN.VARIANT_1, FieldTags.N_VARIANT_1);
		enumNToTag.put(ProtoEnumN.VARIANT_2, FieldTags.N_VARIANT_2);
		enumNToTag.put(ProtoEnumN.VARIANT_3, FieldTags.N_VARIANT_3);
	}
}
