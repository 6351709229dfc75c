/*
 * A MIDlet that leads the user from a menu through a degree and range form and a coefficient form
 * to a results form, which a RootFinder fills on its own thread. All commands arrive at
 * commandAction, which picks the next screen by comparing the Command object. The fields that
 * showDegreeForm and createInputFields create are read by the later steps, so the screens must be
 * passed in that order.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Multinomial extends MIDlet implements CommandListener
{
    /**
     * nextCommand and solveCommand share the label "Далее" but are separate objects, and
     * commandAction tells them apart by reference, not by label.
     */
    private Command selectCommand = new Command("Выбор", Command.OK, 0);
    private Command menuCommand = new Command("Меню", Command.BACK, 0);
    private Command nextCommand = new Command("Далее", Command.OK, 0);
    private Command solveCommand = new Command("Далее", Command.OK, 0);

    private List menuList;
    private Display display;

    private Form inputForm;
    private Form degreeForm;
    private Form rootsForm;

    private TextField degreeField;
    private TextField minField;
    private TextField maxField;
    private TextField coefficientFields[];

    private int degree;

    private RootFinder rootFinder;

    public final void startApp()
    {
        display = Display.getDisplay(this);

        String menu[] = {"Поиск корней", "О программе", "Выход"};

        // An IMPLICIT list sends List.SELECT_COMMAND when an item is chosen, so no extra command
        // is needed for that.
        menuList = new List("Меню", List.IMPLICIT, menu ,null);
        menuList.addCommand(selectCommand);
        menuList.setCommandListener(this);

        display.setCurrent(menuList);
    }
    
    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {}

    /**
     * Reads characters from right to left with place values 1, 10, 100. A '-' is skipped, and any
     * other non-digit returns Integer.MAX_VALUE. For example, "-12" gives 2, then 12, then the '-'
     * is skipped, and the result is -12. An empty string returns 0.
     */
    private static int parseDegree(String degree)
    {
        int digit;
        int multiplier;
        int result;
        int i;

        result = 0;
        digit = 0;
        multiplier = 1;

        for (i = degree.length() - 1; i >= 0; i--)
        {
            switch (degree.charAt(i))
            {
                case '0': digit = 0; break;
                case '1': digit = 1; break;
                case '2': digit = 2; break;
                case '3': digit = 3; break;
                case '4': digit = 4; break;
                case '5': digit = 5; break;
                case '6': digit = 6; break;
                case '7': digit = 7; break;
                case '8': digit = 8; break;
                case '9': digit = 9; break;
                case '-': digit = 10; break;
                default: return Integer.MAX_VALUE;
            }

            if (digit == 10) continue;

            result += multiplier * digit;
            multiplier *= 10;
        }
        
        // After the loop, digit holds the leftmost character, so only a leading '-' negates the
        // result.
        if (digit == 10)
        {
            result = -result;
        }

        return result;
    }

    public final void commandAction(Command command, Displayable disp)
    {
        if (command == selectCommand)
        {
            // The softkey is rewritten to List.SELECT_COMMAND so that it takes the same branch as
            // an implicit list selection.
            command = List.SELECT_COMMAND;
        }

        // Выбор в меню
        if (command == List.SELECT_COMMAND)
        {
            switch (menuList.getSelectedIndex())
            {
                // Поиск корней
                case 0:
                {
                    showDegreeForm();
                    break;
                }

                // О программе
                case 1:
                {
                    showAbout();
                    break;
                }

                // Выход
                case 2:
                {
                    notifyDestroyed();
                    break;
                }
            }
        }

        // Возврат в меню
        if (command == menuCommand)
        {
            display.setCurrent(menuList);
        }

        // Ввод степени завершен
        if (command == nextCommand)
        {
            createInputFields();
        }

        // Ввод коэффициентов завершен
        if (command == solveCommand)
        {
            startSearch();
        }
    }

    // Диалог ввода степени
    private void showDegreeForm()
    {
        degreeForm = new Form("Степень");
        // The degree accepts at most two digits. The range fields are DECIMAL with defaults -10
        // and 10 and are passed as raw strings to RootFinder.setRange.
        degreeField = new TextField("Степень многочлена: ", null, 2, TextField.NUMERIC);
        minField = new TextField("Поиск от: ", "-10", 3, TextField.DECIMAL);
        maxField = new TextField("До: ", "10", 3, TextField.DECIMAL);
            
        degreeForm.append(degreeField);
        degreeForm.append(minField);
        degreeForm.append(maxField);
        degreeForm.addCommand(nextCommand);
        degreeForm.setCommandListener(this);

        display.setCurrent(degreeForm);
    }

    // Окно с описанием программы
    private void showAbout()
    {
        Form aboutForm;

        aboutForm = new Form("О программе");
        aboutForm.append("Multinomial v1.0\n");
        aboutForm.append("(c) by Example Dev 2005\n\n");
        aboutForm.append("Web: http://author.example\n");
        aboutForm.append("E-mail: author@mail.example\n\n");
        aboutForm.append("Установка и использование программы означает, что вы согласны с условиями, изложенными в пользовательском договоре.");
        aboutForm.addCommand(menuCommand);
        aboutForm.setCommandListener(this);

        display.setCurrent(aboutForm);
    }

    // Диалог ввода коэффициентов
    private void createInputFields()
    {
        // A result below 2, including 0 from an empty field, shows an alert. Once the alert is
        // dismissed, the degree form is current again, and no coefficient form is built.
        degree = parseDegree(degreeField.getString());
        if (degree < 2)
        {
            Alert alert;
            
            alert = new Alert("Сообщение", "Укажите степень больше 1", null, AlertType.ERROR);
            display.setCurrent(alert);
            
            return;
        }
        
        inputForm = new Form("Данные");
        inputForm.addCommand(menuCommand);
        inputForm.addCommand(solveCommand);
        
        // The array index equals the power of x. Fields are added from the highest power down, so
        // the form lists x^degree first.
        coefficientFields = new TextField[degree + 1];
        for (int i = degree; i >= 0; i--)
        {
            coefficientFields[i] = new TextField("x^" + i + " * ", null, 8, TextField.DECIMAL);
            inputForm.append(coefficientFields[i]);
        }

        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    // Начинает поиск корней многочлена с заданными параметрами
    // ввода. Выводит найденые корни.
    private void startSearch()
    {
        // This uses degree and coefficientFields from the last createInputFields call and the
        // range fields from showDegreeForm.
        rootFinder = new RootFinder(degree);
        rootFinder.setRange(minField.getString(), maxField.getString());
        for (int i = degree; i >= 0; i--)
        {
            rootFinder.setCoefficient(coefficientFields[i].getString(), i);
        }
        
        rootsForm = new Form("Поиск корней");
        rootsForm.setCommandListener(this);
        display.setCurrent(rootsForm);

        // setOutput has to come before the thread starts, because run adds the progress gauge only
        // when one is set. menuCommand is added to the form only once the search ends, so the user
        // can return to the menu only then.
        rootFinder.setOutput(rootsForm, menuCommand);
        
        // The search runs outside the event thread, so commandAction returns at once and the form
        // can show roots as they are appended.
        new Thread(rootFinder).start();
    }
}
