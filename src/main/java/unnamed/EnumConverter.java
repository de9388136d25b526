/*
 * Turns enum constants of one class into names and back. The class is checked at construction
 * time. Parsing looks the name up among the class's constants and throws when none matches.
 */
package unnamed;

public final class EnumConverter extends EnumAdapter {
    public final Class enumClass;

    public EnumConverter(final Class enumClass) {
        super(enumClass, 0);
        if (!enumClass.isEnum()) {
            ThrowHelper.throwIllegalArgument(enumClass, " is not an Enum type.");
            // This throw only runs if the helper returns, so construction never finishes for a
            // non-enum class.
            throw null;
        }
        this.enumClass = enumClass;
    }

    @Override
    public final String getTypeName() {
        return this.enumClass.getName();
    }

    /**
     * Scans the constants in declaration order and returns the first whose name passes
     * StringUtils.equals with the true flag. If none matches, it throws, e.g. "Enum value X not
     * found for type com.example.Color.".
     */
    @Override
    public final Enum parseName(final String s) {
        final Class clazz = this.enumClass;
        Enum enum1;
        label_0:
        {
            final Object[] enumConstants = clazz.getEnumConstants();
            final int length = enumConstants.length;
            int n = 0;
            while (true) {
                if (n >= length) {
                    enum1 = null;
                    break label_0;
                }
                final Object o = enumConstants[n];
                if (StringUtils.equals(((Enum) o).name(), s, true)) {
                    enum1 = (Enum) o;
                    break;
                }
                ++n;
            }
            break label_0;
        }
        final Enum enum2 = enum1;
        if (enum2 != null) {
            return enum2;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("Enum value ");
        sb.append(s);
        sb.append(" not found for type ");
        sb.append(clazz.getName());
        sb.append('.');
        throw new IllegalArgumentException(sb.toString());
    }
}
