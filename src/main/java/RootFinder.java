import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import ral.a;

/**
 * Scans from lowerBound to upperBound in windows moved by step. low and high persist between
 * nextRoot calls, so each call resumes where the last one stopped.
 */
public final class RootFinder implements Runnable
{
    private a step;
    private a zeroEps;
    private a stepEps;

    private a lowerBound;
    private a upperBound;

    // Диапазон, в котором ищем корень
    private a low;
    private a high;
    private int digits;
    
    private a coefficients[];

    private Form output;
    private Gauge progress;
    private int progressId;
    private Command stopCommand;

    // Степень многочлена
    private int degree;

    // Убирает лишние десятичные цифры. Не обрабатывает экспоненциальную
    // форму.
    private static String trimDecimals(String number, int digits)
    {
        int i;
        StringBuffer str;

        // Numbers in exponent form come back whole. Otherwise at most digits characters are kept
        // after the first '.': "3.1415926535" with 8 gives "3.14159265". Shorter or dotless
        // strings come back unchanged.
        for (i = 0; i < number.length(); i++)
        {
            if (number.charAt(i) == 'E' || number.charAt(i) == 'e') return number;
        }

        for (i = 0; i < number.length(); i++)
        {
            if (number.charAt(i) == '.')
            {
                if (i + digits + 1 > number.length()) return number;
                
                str = new StringBuffer(number);
                str.delete(i + digits + 1, number.length());

                return new String(str);
            }
        }

        return number;
    }

    private String formatRoot(a root)
    {
        a digitWeight;
        a formatted;
        String str;
        int digitCount;
        int tailDigits;
        int dotPos;

        if (root.d(zeroEps)) root.a();

        formatted = new a(trimDecimals(root.toString(), digits));
        str = formatted.toString();

        // Without a '.', dotPos is -1 and tailDigits becomes the whole length.
        dotPos = str.indexOf('.');
        tailDigits = str.length() - dotPos - 1;

        digitCount = 0;
        // The count stops at the dot, so when there is a dot it never exceeds tailDigits.
        for (int i = str.length() - 1; i >= 0; i--)
        {
            if (str.charAt(i) != '9') break;
            
            digitCount++;
        }

        // Если число, обрезанное до digits знаков, оканчивается двумя и более
        // девятками, округляем его
        if (digitCount >= 2 && tailDigits == digits)
        {
            // Example: "2.34999999" has tailDigits 8 and digitCount 6, so 2 is passed here.
            digitWeight = new a(tailDigits - digitCount);
            digitWeight.d();
            formatted.g(digitWeight);
            formatted.b();
            formatted.h(digitWeight);
        }

        return formatted.toString();
    }

    // Устанавливает форму вывода и команду, добавляемую по окончании поиска
    public final void setOutput(Form output, Command stopCommand)
    {
        this.output = output;
        this.stopCommand = stopCommand;
        this.progress = new Gauge(null, false, 1, 0);
    }

    /**
     * These defaults match the form's initial range of -10 to 10. digits sets how many decimals
     * trimDecimals keeps.
     */
    public RootFinder(int degree)
    {
        this.step = new a("1e-1");
        this.zeroEps = new a("1e-8");
        this.stepEps = new a("1e-8");

        this.lowerBound = new a("-10");
        this.upperBound = new a("10");

        this.low = new a(lowerBound);
        this.high = new a(low);
        this.digits = 8;

        this.degree = degree;
        // One entry for each power from 0 to degree. setCoefficient indexes this array by power.
        this.coefficients = new a[degree + 1];
        for (int i = 0; i <= degree; i++)
        {
            this.coefficients[i] = new a(0);
        }
    }

    // Устанавливает диапазон поиска
    public final void setRange(String low, String high)
    {
        lowerBound = new a(low);
        upperBound = new a(high);
    }

    // Устанавливает коэффициент при x^degree
    public final void setCoefficient(String coefficient, int degree)
    {
        // The parameter shadows the degree field. It must lie in 0..degree, or the store throws
        // ArrayIndexOutOfBoundsException.
        coefficients[degree] = new a(coefficient);
    }

    // Обновляет границы поиска
    private void updateProgress()
    {
        high.a(low);
        low.e(step);
        if (progress != null)
        {
            progress.setValue(progress.getValue() + 1);
        }
    }

    // Возвращает значение многочлена в заданной точке x
    private a evaluate(a x)
    {
        a result;
        a term;
        
        result = new a(0);
        term = new a(0);
        for (int i = 0; i <= degree; i++)
        {
            term.a(x);
            term.b(i);
            term.g(coefficients[i]);

            result.e(term);
        }

        return result;
    }

    // Находит все корни
    public final void run()
    {
        int rootCount;
        int progressMax;
        a root;
        a progressTicks;

        if (progress != null)
        {
            progressTicks = new a();
            progressTicks.a(upperBound);
            progressTicks.f(lowerBound);
            progressTicks.h(step);

            progressMax = Math.max(progressTicks.c() - 1, 1);
            progress.setMaxValue(progressMax);
            progressId = output.append(progress);
        }

        rootCount = 0;
        root = new a();

        // Resets the window to end at lowerBound, so every run starts at the lower end of the set
        // range and nextRoot tests lowerBound itself for a root.
        low.a(lowerBound);
        high.a(low);
        high.f(stepEps);
        // Window points are sums of steps, so rounding may carry the last one just past
        // upperBound. The end test in nextRoot allows stepEps for that.
        upperBound.e(stepEps);
        
        // Roots are numbered from x1. The loop ends on the first null, which nextRoot returns at
        // the end of the range.
        do
        {
            root = nextRoot();
            if (root != null)
            {
                output.append("x" + (rootCount + 1) + " = " + formatRoot(root) + "\n");
                rootCount++;
            }
        }
        while (root != null);

        if (rootCount == 0)
        {
            output.append("Корней не найдено");
        }

        // This is added only after the scan, so the roots form gives no way back to the menu while
        // the search runs.
        output.addCommand(stopCommand);

        if (progress != null)
        {
            output.delete(progressId);
        }
    }

    // Находит следующий корень в диапазоне (low, high). Если корень не
    // найден, возвращает null. Границы поиска смещаются по шагу (step).
    private a nextRoot()
    {
        a root;
        a valHigh;
        a valLow;
        a sign;

        root = null;
        
        valHigh = new a();
        valLow = new a();
        sign = new a();
        
        // Цикл ограничен сверху, поэтому бесконечно не зависнет :)
        do
        {
            // Если дошли до конца диапазона
            if (low.c(upperBound)) return null;

            // Вычисляем значения на границах диапазона
            valHigh.a(evaluate(high));
            valLow.a(evaluate(low));

            // A window point whose value is near zero is a root. A root between high and that
            // point is bisected and returned first; high then moves to stepEps before the point,
            // so the point is returned on the next call.
            if (valLow.d(zeroEps))
            {
                root = new a();
                root.a(low);
                root.f(stepEps);

                sign.a(evaluate(root));
                sign.g(valHigh);
                if (sign.b(a.e))
                {
                    root = bisect(high, root);
                    high.a(low);
                    high.f(stepEps);

                    return root;
                }

                root.a(low);

                // One shift, and the next window starts stepEps past the reported point, so the
                // point is not found again and the step after it is still searched.
                updateProgress();
                high.e(stepEps);

                return root;
            }

            sign = new a(valHigh);
            sign.g(valLow);
            
            // Если значения знаков разные, значит есть корень между
            if (sign.b(a.e))
            {
                root = bisect(high, low);
            }
                  
            // This runs even when bisect found a root, so the next call starts from the following
            // window.
            updateProgress();
        }
        while (root == null);

        return root;
    }

    // Методом половинного деления находит корень многочлена между заданными
    // точками.
    private a bisect(a left, a right)
    {
        a middle;
        a diff;
        a sign;

        middle = new a();
        sign = new a();
        
        diff = new a();
        diff.a(right);
        diff.f(left);
        
        middle.a(diff);
        middle.a(2);
        middle.e(left);

        // Recursion stops on a near-zero middle value or on an interval within stepEps. With step
        // 1e-1 and stepEps 1e-8, about 24 halvings are needed (0.1 / 2^24 ≈ 6e-9), which limits
        // the recursion depth.
        if (evaluate(middle).d(zeroEps) || diff.d(stepEps)) return middle;
        
        sign.a(evaluate(left));
        sign.g(evaluate(middle));

        // Keeps the half whose ends differ in sign.
        if (sign.b(a.e))
        {
            return bisect(left, middle);
        }
        
        return bisect(middle, right);
    }
}
