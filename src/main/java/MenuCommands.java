/*
 * Shared LCDUI commands, created once as static fields so every screen can add the same objects
 * and a CommandListener can tell them apart by reference. The Command type (OK, BACK, SCREEN,
 * EXIT) lets the device choose where each one appears. Among commands of one type, a lower
 * priority number is placed more prominently, so the numbers here set menu order: template actions
 * 0 to 5, then 10 to 30, 40 to 50, then 51 and 52.
 */
import javax.microedition.lcdui.Command;

public final class MenuCommands
{
	public static Command confirm = new Command("确定", Command.OK, 0);
	/**
	 * back and backAlt share label, type and priority but are separate objects, so a listener
	 * comparing with == treats them as different commands.
	 */
	public static Command back = new Command("返回", Command.BACK, 0);
	
	public static Command viewTemplate = new Command("查看模板", Command.SCREEN, 0);
	public static Command editTemplate = new Command("编辑模板", Command.SCREEN, 1);
	public static Command backupTemplate = new Command("备份模板", Command.SCREEN, 2);
	public static Command restoreTemplate = new Command("恢复模板", Command.SCREEN, 3);
	public static Command deleteTemplate = new Command("删除模板", Command.SCREEN, 4);
	public static Command clearTemplates = new Command("清空模板", Command.SCREEN, 5);
	
	public static Command openAll = new Command("打开全部", Command.SCREEN, 10);
	public static Command clearAll = new Command("清空所有", Command.SCREEN, 11);
	public static Command backup = new Command("备份", Command.SCREEN, 20);
	public static Command restore = new Command("恢复", Command.SCREEN, 21);
	public static Command close = new Command("关闭", Command.SCREEN, 30);
	
	public static Command select = new Command("选择", Command.SCREEN, 40);
	public static Command open = new Command("打开", Command.SCREEN, 41);
	public static Command mark = new Command("标记", Command.SCREEN, 42);
	public static Command markAll = new Command("标记所有", Command.SCREEN, 43);
	public static Command copy = new Command("复制", Command.SCREEN, 44);
	public static Command paste = new Command("粘贴", Command.SCREEN, 45);
	public static Command newItem = new Command("新建...", Command.SCREEN, 46);
	public static Command rename = new Command("重命名..", Command.SCREEN, 47);
	public static Command delete = new Command("删除...", Command.SCREEN, 48);
	public static Command attributes = new Command("属性", Command.SCREEN, 49);
	public static Command settings = new Command("设置", Command.SCREEN, 50);
	
	public static Command saveHere = new Command("存到这里", Command.SCREEN, 51);
	public static Command cancel = new Command("取消", Command.SCREEN, 52);
	
	public static Command backAlt = new Command("返回", Command.BACK, 0);
	public static Command exit = new Command("退出", Command.EXIT, 0);
	
	/**
	 * browse has the same OK type and priority 0 as confirm, so when both are on one screen the
	 * device decides their order.
	 */
	public static Command browse = new Command("浏览", Command.OK, 0);
}
