/*
 * Immutable name and phone pair with value equality: two contacts are equal when both fields
 * match, and hashCode combines the same two fields so equal contacts hash alike.
 */
package app.overlay.ui;

public final class EmergencyContact {
    public final String name;
    public final String phone;

    public EmergencyContact(String name, String phone) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(phone, "phone");
        this.name = name;
        this.phone = phone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmergencyContact)) return false;
        EmergencyContact that = (EmergencyContact) o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(name, that.name)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(phone, that.phone)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Computes 31 * hash(name) + hash(phone), wrapping on int overflow. Both fields are
        // dereferenced here, so neither may be null.
        int result = name.hashCode();
        result = 31 * result + phone.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "EmergencyContact(name=" + name + ", phone=" + phone + ")";
    }
}
