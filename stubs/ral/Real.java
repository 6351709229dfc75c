package ral;

/**
 * Stand-in for the outside real-number library that RootFinder calls. It holds a double and has
 * only the members that RootFinder uses.
 */
public class Real
{
    // Ноль, с которым сравнивается знак
    public static final Real ZERO = new Real();

    private double value;

    public Real()
    {
    }

    public Real(int value)
    {
        this.value = value;
    }

    public Real(Real other)
    {
        this.value = other.value;
    }

    // Text that holds no number, such as an empty field or "-", reads as zero.
    public Real(String text)
    {
        try
        {
            this.value = Double.parseDouble(text);
        }
        catch (NumberFormatException ex)
        {
            this.value = 0;
        }
    }

    public void makeZero()
    {
        value = 0;
    }

    public void assign(Real other)
    {
        value = other.value;
    }

    public void div(int divisor)
    {
        value /= divisor;
    }

    // Округляет до ближайшего целого
    public void round()
    {
        value = Math.rint(value);
    }

    public void pow(int power)
    {
        value = Math.pow(value, power);
    }

    public boolean lessThan(Real other)
    {
        return value < other.value;
    }

    public int toInteger()
    {
        return (int) value;
    }

    public boolean greaterThan(Real other)
    {
        return value > other.value;
    }

    // Возводит десять в степень значения
    public void exp10()
    {
        value = Math.pow(10, value);
    }

    public boolean absLessThan(Real other)
    {
        return Math.abs(value) < other.value;
    }

    public void add(Real other)
    {
        value += other.value;
    }

    public void sub(Real other)
    {
        value -= other.value;
    }

    public void mul(Real other)
    {
        value *= other.value;
    }

    public void div(Real other)
    {
        value /= other.value;
    }

    // Whole numbers print without ".0", the rest as Double.toString gives them.
    public String toString()
    {
        String text;

        text = Double.toString(value);
        if (text.endsWith(".0")) return text.substring(0, text.length() - 2);

        return text;
    }
}
