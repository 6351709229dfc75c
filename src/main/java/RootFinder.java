import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import ral.Real;

/**
 * Scans from lowerBound to upperBound in windows moved by step. low and high persist between
 * nextRoot calls, so each call resumes where the last one stopped.
 */
public final class RootFinder implements Runnable
{
    private Real step;
    private Real zeroEps;
    private Real stepEps;

    private Real lowerBound;
    private Real upperBound;

    // Диапазон, в котором ищем корень
    private Real low;
    private Real high;
    private int digits;
    
    private Real coefficients[];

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

    private String formatRoot(Real root)
    {
        Real digitWeight;
        Real formatted;
        String str;
        int digitCount;
        int tailDigits;
        int dotPos;

        if (root.absLessThan(zeroEps)) root.makeZero();

        formatted = new Real(trimDecimals(root.toString(), digits));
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
            digitWeight = new Real(tailDigits - digitCount);
            digitWeight.exp10();
            formatted.mul(digitWeight);
            formatted.round();
            formatted.div(digitWeight);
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
        this.step = new Real("1e-1");
        this.zeroEps = new Real("1e-8");
        this.stepEps = new Real("1e-8");

        this.lowerBound = new Real("-10");
        this.upperBound = new Real("10");

        this.low = new Real(lowerBound);
        this.high = new Real(low);
        this.digits = 8;

        this.degree = degree;
        // One entry for each power from 0 to degree. setCoefficient indexes this array by power.
        this.coefficients = new Real[degree + 1];
        for (int i = 0; i <= degree; i++)
        {
            this.coefficients[i] = new Real(0);
        }
    }

    // Устанавливает диапазон поиска
    public final void setRange(String low, String high)
    {
        lowerBound = new Real(low);
        upperBound = new Real(high);
    }

    // Устанавливает коэффициент при x^degree
    public final void setCoefficient(String coefficient, int degree)
    {
        // The parameter shadows the degree field. It must lie in 0..degree, or the store throws
        // ArrayIndexOutOfBoundsException.
        coefficients[degree] = new Real(coefficient);
    }

    // Обновляет границы поиска
    private void updateProgress()
    {
        high.assign(low);
        low.add(step);
        if (progress != null)
        {
            progress.setValue(progress.getValue() + 1);
        }
    }

    // Возвращает значение многочлена в заданной точке x
    private Real evaluate(Real x)
    {
        Real result;
        Real term;
        
        result = new Real(0);
        term = new Real(0);
        for (int i = 0; i <= degree; i++)
        {
            term.assign(x);
            term.pow(i);
            term.mul(coefficients[i]);

            result.add(term);
        }

        return result;
    }

    // Находит все корни
    public final void run()
    {
        int rootCount;
        int progressMax;
        Real root;
        Real progressTicks;

        if (progress != null)
        {
            progressTicks = new Real();
            progressTicks.assign(upperBound);
            progressTicks.sub(lowerBound);
            progressTicks.div(step);

            progressMax = Math.max(progressTicks.toInteger() - 1, 1);
            progress.setMaxValue(progressMax);
            progressId = output.append(progress);
        }

        rootCount = 0;

        // Resets the window to end at lowerBound, so every run starts at the lower end of the set
        // range and nextRoot tests lowerBound itself for a root.
        low.assign(lowerBound);
        high.assign(low);
        high.sub(stepEps);
        // Window points are sums of steps, so rounding may carry the last one just past
        // upperBound. The end test in nextRoot allows stepEps for that.
        upperBound.add(stepEps);
        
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
    private Real nextRoot()
    {
        Real root;
        Real valHigh;
        Real valLow;
        Real sign;

        root = null;
        
        valHigh = new Real();
        valLow = new Real();
        sign = new Real();
        
        // Цикл ограничен сверху, поэтому бесконечно не зависнет :)
        do
        {
            // Если дошли до конца диапазона
            if (low.greaterThan(upperBound)) return null;

            // Вычисляем значения на границах диапазона
            valHigh.assign(evaluate(high));
            valLow.assign(evaluate(low));

            // A window point whose value is near zero is a root. A root between high and that
            // point is bisected and returned first; high then moves to stepEps before the point,
            // so the point is returned on the next call.
            if (valLow.absLessThan(zeroEps))
            {
                root = new Real();
                root.assign(low);
                root.sub(stepEps);

                sign.assign(evaluate(root));
                sign.mul(valHigh);
                if (sign.lessThan(Real.ZERO))
                {
                    root = bisect(high, root);
                    high.assign(low);
                    high.sub(stepEps);

                    return root;
                }

                root.assign(low);

                // One shift, and the next window starts stepEps past the reported point, so the
                // point is not found again and the step after it is still searched.
                updateProgress();
                high.add(stepEps);

                return root;
            }

            sign = new Real(valHigh);
            sign.mul(valLow);
            
            // Если значения знаков разные, значит есть корень между
            if (sign.lessThan(Real.ZERO))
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
    private Real bisect(Real left, Real right)
    {
        Real middle;
        Real diff;
        Real sign;

        middle = new Real();
        sign = new Real();
        
        diff = new Real();
        diff.assign(right);
        diff.sub(left);
        
        middle.assign(diff);
        middle.div(2);
        middle.add(left);

        // Recursion stops on a near-zero middle value or on an interval within stepEps. With step
        // 1e-1 and stepEps 1e-8, about 24 halvings are needed (0.1 / 2^24 ≈ 6e-9), which limits
        // the recursion depth.
        if (evaluate(middle).absLessThan(zeroEps) || diff.absLessThan(stepEps)) return middle;
        
        sign.assign(evaluate(left));
        sign.mul(evaluate(middle));

        // Keeps the half whose ends differ in sign.
        if (sign.lessThan(Real.ZERO))
        {
            return bisect(left, middle);
        }
        
        return bisect(middle, right);
    }
}
