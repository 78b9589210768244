/*
 * Walks one purchase through its screens. open stores the purchase and channel and shows the
 * channel list, send builds the question with the SMS text and number, and confirm passes them to
 * SmsBilling.pay, moving to state 4 on success or 5 on failure. paint draws the screen the state
 * selects.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The shop (GameContext.shop): the offer of each purchase, the choice of channel, the SMS to send
 * and its answer. States: 1 choosing, 3 confirm or cancel the SMS, 4 paid, 5 the answer shown.
 * Payment goes through SmsBilling, the billing service's stand-in.
 */
public class SmsShop {

   public final int sendState = 3;
   public final int doneState = 4;
   public final int idleState = 5;
   static final String[] CHANNELS = new String[]{"中国移动", "中国联通"};
   /**
    * NUMBERS[i] is the number for CHANNELS[i], so both arrays keep the same length and order.
    */
   static final String[] NUMBERS = new String[]{"10658000", "10655000"};
   GameContext game;
   public int state = 5;
   int purchase;
   int choice;
   String answer = "";

   public SmsShop(GameContext game) {
      this.game = game;
   }

   public String getInfo(int purchase) {
      if(purchase == 1) {
         return "购买1000金币#r资费2元，通过短信支付（不含通信费）。#r确定后选择您的网络。";
      } else if(purchase == 2) {
         return "购买游戏道具#r资费2元，通过短信支付（不含通信费）。#r确定后选择您的网络。";
      }

      // Any purchase other than 1 and 2 gets this offer.
      return "原地复活并恢复全部生命#r资费2元，通过短信支付（不含通信费）。#r确定后选择您的网络。";
   }

   public void open(int purchase, int choice) {
      this.purchase = purchase;
      this.choice = choice;
      this.state = 1;
   }

   public void selectPrevious() {
      // Adding the length before subtracting keeps the index non-negative: from 0 with two
      // channels it goes to (0 + 2 - 1) % 2 = 1.
      this.choice = (this.choice + CHANNELS.length - 1) % CHANNELS.length;
   }

   public void selectNext() {
      this.choice = (this.choice + 1) % CHANNELS.length;
   }

   String text() {
      // Purchase 2 gives the text "BUY2".
      return "BUY" + this.purchase;
   }

   public void send() {
      // Only the question is set here; the state stays as it was.
      this.answer = "发送短信 " + this.text() + " 到 " + NUMBERS[this.choice] + "？";
   }

   public void confirm() {
      if(SmsBilling.pay(NUMBERS[this.choice], this.text())) {
         this.answer = "购买成功";
         this.state = this.doneState;
      } else {
         this.answer = "购买失败，未收到付费确认";
         this.state = this.idleState;
      }
   }

   public void cancel() {
      this.state = this.idleState;
   }

   public void paint(Graphics g) {
      int width = GameContext.screenWidth;
      int height = GameContext.screenHeight;
      g.setColor(16777215);
      if(this.state == 1) {
         g.drawString("请选择网络", width / 2, 30, Graphics.HCENTER | Graphics.TOP);
         for(int i = 0; i < CHANNELS.length; ++i) {
            g.drawString((i == this.choice ? "> " : "  ") + CHANNELS[i], width / 2, 70 + i * 25, Graphics.HCENTER | Graphics.TOP);
         }
      } else {
         g.drawString(this.answer, width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
      }

      g.drawString("确定", 0, height, Graphics.BOTTOM | Graphics.LEFT);
      // The back label shows only in states 1 and 3, below doneState.
      if(this.state < this.doneState) {
         g.drawString("返回", width, height, Graphics.BOTTOM | Graphics.RIGHT);
      }
   }
}
