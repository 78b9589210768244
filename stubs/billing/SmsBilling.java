/**
 * Stand-in for the SMS billing service, which is not rebuilt: no SMS is sent and every purchase is
 * answered unpaid. Only a test's own call to answerPaid makes it answer paid.
 */
public class SmsBilling {

   static boolean paid = false;

   public static boolean pay(String number, String text) {
      return paid;
   }

   public static void answerPaid(boolean answer) {
      paid = answer;
   }
}
