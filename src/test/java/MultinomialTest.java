/*
 * Runs the Multinomial MIDlet in MicroEmulator's headless device before each test and drives it
 * through the emulator's DisplayAccess. The helpers poll for a screen by title, fill its fields
 * and press soft keys by label. Some tests run RootFinder directly on the test thread and read the
 * lines it appends to a form.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.*;

/**
 * Starts the MIDlet in MicroEmulator's headless device for each test and works its screens the
 * way soft-key presses do.
 */
public class MultinomialTest
{
    /**
     * Runs before every test. The java.awt.headless property is set first so that AWT needs no
     * screen. Headless.main then starts the Multinomial class with the options "--rms memory" and
     * "--appclassloader system", so each test begins at the menu.
     */
    @Before
    public void start()
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Multinomial"});
    }

    /**
     * Fetched again on every call, so the helpers always act on whichever MIDlet is current.
     */
    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // Ждёт, пока текущим не станет экран с заданным заголовком
    private static Displayable waitFor(String title) throws InterruptedException
    {
        Displayable current;

        // Screen changes may land after the call that causes them returns. The loop therefore
        // polls up to 200 times at 50 ms, about ten seconds, before giving up.
        for (int i = 0; i < 200; i++)
        {
            current = display().getCurrent();
            if (current != null && title.equals(current.getTitle())) return current;

            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached; it only satisfies the compiler.
        fail("Нет экрана " + title + ", текущий " + display().getCurrent().getTitle());

        return null;
    }

    // Команда текущего экрана с заданной надписью или null
    private static Command command(String label)
    {
        Vector commands;
        Command command;

        // Soft keys are read from the UI's CommandUI list. The first command whose label matches
        // wins.
        commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++)
        {
            command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (label.equals(command.getLabel())) return command;
        }

        return null;
    }

    // Нажимает программную клавишу с заданной надписью
    private static void press(String label)
    {
        // The assertion fails with the label in its message instead of passing null to
        // commandAction. The current screen is given as the command's source.
        assertNotNull("Нет команды " + label, command(label));
        display().commandAction(command(label), display().getCurrent());
    }

    private static void select(int index) throws InterruptedException
    {
        ((List) waitFor("Меню")).setSelectedIndex(index, true);
        // Menu indices follow the order checked in startShowsMenu: 0 searches, 1 shows the about
        // screen, 2 exits.
        press("Выбор");
    }

    // Текст всех строк формы
    private static String text(Form form)
    {
        StringBuffer text;

        text = new StringBuffer();
        for (int i = 0; i < form.size(); i++)
        {
            // Only StringItem texts are joined. A gauge or any other item adds nothing, so
            // progress display never shows up in the result.
            if (form.get(i) instanceof StringItem) text.append(((StringItem) form.get(i)).getText());
        }

        return text.toString();
    }

    // Вводит степень при диапазоне по умолчанию и открывает форму коэффициентов
    private static Form enterDegree(String degree) throws InterruptedException
    {
        Form degreeForm;

        // Only field 0 of the degree screen is set, so the search range keeps its default.
        select(0);
        degreeForm = (Form) waitFor("Степень");
        ((TextField) degreeForm.get(0)).setString(degree);
        press("Далее");

        return (Form) waitFor("Данные");
    }

    // Ищет корни через экраны программы; коэффициенты идут от старшей степени
    private static String search(String coefficients[]) throws InterruptedException
    {
        Form inputForm;
        Form rootsForm;

        // The degree is the coefficient count minus one, so {"1", "", "-4"} enters degree 2.
        // Fields are filled highest power first, starting at index 0 of the data form.
        inputForm = enterDegree("" + (coefficients.length - 1));
        for (int i = 0; i < coefficients.length; i++)
        {
            ((TextField) inputForm.get(i)).setString(coefficients[i]);
        }
        press("Далее");

        rootsForm = (Form) waitFor("Поиск корней");
        // The roots form appears before the search ends. The test takes the arrival of the "Меню"
        // command as the end and waits up to ten seconds for it.
        for (int i = 0; i < 200 && command("Меню") == null; i++)
        {
            Thread.sleep(50);
        }
        assertNotNull(command("Меню"));

        return text(rootsForm);
    }

    // Ищет корни тем же RootFinder, что и программа, в потоке теста
    private static String find(String low, String high, String coefficients[], Form output)
    {
        RootFinder finder;

        // Array index i maps to power length − 1 − i. For {"1", "-6", "11", "-6"}, i = 0 sets
        // power 3 and i = 3 sets power 0.
        finder = new RootFinder(coefficients.length - 1);
        finder.setRange(low, high);
        for (int i = 0; i < coefficients.length; i++)
        {
            finder.setCoefficient(coefficients[i], coefficients.length - 1 - i);
        }
        finder.setOutput(output, new Command("Меню", Command.BACK, 0));
        // run is called directly rather than on a thread, so the form is complete when its text is
        // read.
        finder.run();

        return text(output);
    }

    @Test
    public void startShowsMenu() throws InterruptedException
    {
        List menu;

        menu = (List) waitFor("Меню");
        // The select indices used by the other tests depend on this order.
        assertEquals(3, menu.size());
        assertEquals("Поиск корней", menu.getString(0));
        assertEquals("О программе", menu.getString(1));
        assertEquals("Выход", menu.getString(2));
    }

    @Test
    public void searchListsRoots() throws InterruptedException
    {
        // The expected ±2 match x² − 4, with the blank middle field read as zero.
        assertEquals("x1 = -2\nx2 = 2\n", search(new String[] {"1", "", "-4"}));

        // Returns to the menu first. x² + 1 has no real roots, so the form holds only the message.
        press("Меню");
        waitFor("Меню");
        assertEquals("Корней не найдено", search(new String[] {"1", "", "1"}));
    }

    @Test
    public void degreeBelowTwoIsRefused() throws InterruptedException
    {
        // The degree field is left untouched. Pressing "Далее" must raise the alert, and "OK" must
        // lead back to the degree screen.
        select(0);
        waitFor("Степень");
        press("Далее");
        assertEquals("Укажите степень больше 1", ((Alert) waitFor("Сообщение")).getString());
        press("OK");
        waitFor("Степень");
    }

    @Test
    public void aboutReturnsToMenu() throws InterruptedException
    {
        select(1);
        waitFor("О программе");
        press("Меню");
        waitFor("Меню");
    }

    @Test
    public void menuLeavesCoefficientForm() throws InterruptedException
    {
        enterDegree("3");
        press("Меню");
        waitFor("Меню");
    }

    @Test
    public void exitEndsMidlet() throws InterruptedException
    {
        select(2);
        // After exit, the bridge no longer reports a Multinomial instance as current.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Multinomial);
    }

    @Test
    public void searchRules()
    {
        // Корни, найденные делением пополам, печатаются после округления девяток: 2.76999999
        assertEquals("x1 = -2.77\nx2 = 2.77\n", find("-10", "10", new String[] {"1", "0", "-7.6729"}, new Form("")));
        // Девятки самого корня, а не обрезанного хвоста, остаются: 2.99
        assertEquals("x1 = -2.99\nx2 = 2.99\n", find("-10", "10", new String[] {"1", "0", "-8.9401"}, new Form("")));
        // Двойной корень в точке окна не меняет знак и находится только там
        assertEquals("x1 = 1\n", find("0", "5", new String[] {"1", "-2", "1"}, new Form("")));
        // (x − 1)(x − 2)(x − 3) expands to these coefficients. Its roots are listed in ascending
        // order.
        assertEquals("x1 = 1\nx2 = 2\nx3 = 3\n", find("0", "5", new String[] {"1", "-6", "11", "-6"}, new Form("")));
        // Корень в последнем шаге диапазона и корень в шаге перед корнем в точке окна
        assertEquals("x1 = 1.95\n", find("0", "2", new String[] {"1", "-0.95", "-1.95"}, new Form("")));
        // The coefficients are those of (x − 0.95)(x − 1).
        assertEquals("x1 = 0.95\nx2 = 1\n", find("-10", "10", new String[] {"1", "-1.95", "0.95"}, new Form("")));
        // Диапазон, заданный наоборот, не обрывает поиск на шкале прогресса
        assertEquals("Корней не найдено", find("10", "-10", new String[] {"1", "0", "-4"}, new Form("")));
    }

    @Test
    public void searchShowsProgress() throws InterruptedException
    {
        final Vector shown;
        Form rootsForm;

        shown = new Vector();
        // Each append records the item at index 0, showing what leads the form while root lines
        // are written.
        rootsForm = new Form("Поиск корней")
        {
            public int append(String text)
            {
                // Что стоит первым на форме, пока выводятся строки
                shown.addElement(get(0));
                return super.append(text);
            }
        };

        assertEquals("x1 = -2\nx2 = 2\n", find("-10", "10", new String[] {"1", "", "-4"}, rootsForm));
        // Two roots give two appends, and both times a Gauge with maximum 199 leads the form.
        // assertSame shows it is one gauge object, not a new one per root.
        assertEquals(2, shown.size());
        assertEquals(199, ((Gauge) shown.elementAt(0)).getMaxValue());
        assertSame(shown.elementAt(0), shown.elementAt(1));
        // Only two items remain and both roots appear in the text, so the gauge has been removed
        // by the end.
        assertEquals(2, rootsForm.size());

        // Shown on the emulator display to check that the "Меню" command passed to setOutput is
        // attached to the form.
        display().setCurrent(rootsForm);
        waitFor("Поиск корней");
        assertNotNull(command("Меню"));
    }
}
