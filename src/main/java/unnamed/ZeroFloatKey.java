package unnamed;

public final class ZeroFloatKey {

	// The only compared value is the constant 0.0F, so all instances are equal.
	@Override
	public final boolean equals(Object other) {
		if(this == other) {
			return true;
		} else if(other != null && (this.getClass() == other.getClass() && Float.compare(0.0F, 0.0F) == 0)) {
			ZeroFloatKey key = (ZeroFloatKey)other;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		// floatToIntBits(0.0F) is 0, so every instance hashes to 16337, which is consistent with
		// equals.
		return Float.floatToIntBits(0.0F) + 16337;
	}
}
