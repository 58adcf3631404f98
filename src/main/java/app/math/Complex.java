package app.math;

import java.util.Objects;

/** Complex number. */
public class Complex {
    /** Real part. */
    public final double re;

    /** Imaginary part. */
    public final double im;

    /** Initialize a complex number. */
    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    /**
     * Return the string of this complex number.
     *
     * @return string
     */
    @Override
    public String toString() {
        // Example: re=3, im=4 gives "hypot: 5.0, complex: 3.0+4.0i".
        return String.format("hypot: %s, complex: %s+%si", Math.hypot(re, im), re, im);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact class, so subclasses never equal a Complex.
        if (Complex.class != obj.getClass()) {
            return false;
        }
        final Complex other = (Complex) obj;
        // Plain == on doubles means a NaN part is never equal.
        return this.re == other.re && this.im == other.im;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
        return Objects.hash(re + 0.0, im + 0.0);
    }
}
