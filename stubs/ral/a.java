package ral;

/**
 * Stand-in for the outside real-number library that RootFinder calls. It holds a double and has
 * only the members that RootFinder uses.
 */
public class a
{
    // Ноль, с которым сравнивается знак
    public static final a e = new a();

    private double value;

    public a()
    {
    }

    public a(int value)
    {
        this.value = value;
    }

    public a(a other)
    {
        this.value = other.value;
    }

    // Text that holds no number, such as an empty field or "-", reads as zero.
    public a(String text)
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

    public void a()
    {
        value = 0;
    }

    public void a(a other)
    {
        value = other.value;
    }

    public void a(int divisor)
    {
        value /= divisor;
    }

    // Округляет до ближайшего целого
    public void b()
    {
        value = Math.rint(value);
    }

    public void b(int power)
    {
        value = Math.pow(value, power);
    }

    public boolean b(a other)
    {
        return value < other.value;
    }

    public int c()
    {
        return (int) value;
    }

    public boolean c(a other)
    {
        return value > other.value;
    }

    // Возводит десять в степень значения
    public void d()
    {
        value = Math.pow(10, value);
    }

    public boolean d(a other)
    {
        return Math.abs(value) < other.value;
    }

    public void e(a other)
    {
        value += other.value;
    }

    public void f(a other)
    {
        value -= other.value;
    }

    public void g(a other)
    {
        value *= other.value;
    }

    public void h(a other)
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
