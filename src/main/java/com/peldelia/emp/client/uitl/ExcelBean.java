/*
 * Holds one person's row of the fitness score sheet as 22 strings: name, sex, then a value and a
 * score for each of run, jump, rope, solid ball and basketball, with boys before girls.
 * ExcelUtil.readDataFromExcel fills the fields by column index 0 to 21, and writeObjListToExcel
 * writes them back in that same order, so a field's position is its spreadsheet column. Values are
 * kept as plain text and are never parsed or checked here. Fields whose column is absent stay
 * null.
 */
package com.peldelia.emp.client.uitl;

public class ExcelBean {
	/**
	 * Columns 0 and 1; name is also column 0, whose length decides how many rows readDataFromExcel
	 * returns.
	 */
	private String name; // 姓名
	private String sex; // 性别
	/**
	 * Columns 2 to 5 hold the run value and score, boys first and then girls.
	 */
	private String boyRunKM; // 男生跑步距离
	private String boyRunCore; // 男生跑步等级
	private String girlRunKM; // 女生跑步距离
	private String girlRunCore; // 女生跑步等级
	/**
	 * Columns 6 to 9 hold the jump value and score, boys first and then girls.
	 */
	private String boyJumpKm; // 男生距离
	private String boyJumpCore; // 男生
	private String girlJumpKm; // 距离
	private String girlJumpCore; // 分数
	/**
	 * Columns 10 to 13 hold the rope value and score, boys first and then girls.
	 */
	private String boyRope; // 男生
	private String boyRopeCore; // 分数
	private String girlRope; // 男生
	private String girlRopeCore; // 分数
	/**
	 * Columns 14 to 17 hold the solid ball value and score, boys first and then girls.
	 */
	private String boySolidBall; //实心球
	private String boySolidBallScore;//实心球分数
	private String girlSolidBall; //实心球
	private String girlSolidBallScore;//实心球分数
	/**
	 * Columns 18 to 21 are the last columns that the reader and writer map.
	 */
	private String boyBasketball;//篮球
	private String boyBasketballScore;//篮球分数
	private String girlBasketball;//篮球
	private String girlBasketballScore;//篮球分数
	
	
	/**
	 * readDataFromExcel uses this constructor and then sets each field through its setter while
	 * walking the row's cells, so a sheet whose header has fewer than 22 cells leaves the later
	 * fields null.
	 */
	public ExcelBean(){
		
	}
	/**
	 * Sets only the first six columns; the jump, rope, solid ball and basketball fields stay null.
	 * ExcelUtil.writeObjListToExcel writes a field left null as empty text.
	 */
	public ExcelBean(String name, String sex, String boyRunKM,
			String boyRunCore, String girlRunKM, String girlRunCore) {
		super();
		this.name = name;
		this.sex = sex;
		this.boyRunKM = boyRunKM;
		this.boyRunCore = boyRunCore;
		this.girlRunKM = girlRunKM;
		this.girlRunCore = girlRunCore;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBoyRunKM() {
		return boyRunKM;
	}

	public void setBoyRunKM(String boyRunKM) {
		this.boyRunKM = boyRunKM;
	}

	public String getBoyRunCore() {
		return boyRunCore;
	}

	public void setBoyRunCore(String boyRunCore) {
		this.boyRunCore = boyRunCore;
	}

	public String getGirlRunKM() {
		return girlRunKM;
	}

	public void setGirlRunKM(String girlRunKM) {
		this.girlRunKM = girlRunKM;
	}

	public String getGirlRunCore() {
		return girlRunCore;
	}

	public void setGirlRunCore(String girlRunCore) {
		this.girlRunCore = girlRunCore;
	}

	public String getBoyJumpKm() {
		return boyJumpKm;
	}

	public void setBoyJumpKm(String boyJumpKm) {
		this.boyJumpKm = boyJumpKm;
	}

	public String getBoyJumpCore() {
		return boyJumpCore;
	}

	public void setBoyJumpCore(String boyJumpCore) {
		this.boyJumpCore = boyJumpCore;
	}

	public String getGirlJumpCore() {
		return girlJumpCore;
	}

	public void setGirlJumpCore(String girlJumpCore) {
		this.girlJumpCore = girlJumpCore;
	}

	public String getGirlJumpKm() {
		return girlJumpKm;
	}

	public void setGirlJumpKm(String girlJumpKm) {
		this.girlJumpKm = girlJumpKm;
	}

	public void setBoyRope(String boyRope) {
		this.boyRope = boyRope;
	}

	public String getBoyRope() {
		return boyRope;
	}

	public void setBoyRopeCore(String boyRopeCore) {
		this.boyRopeCore = boyRopeCore;
	}

	public String getBoyRopeCore() {
		return boyRopeCore;
	}

	public void setGirlRope(String girlRope) {
		this.girlRope = girlRope;
	}

	public String getGirlRope() {
		return girlRope;
	}

	public void setGirlRopeCore(String girlRopeCore) {
		this.girlRopeCore = girlRopeCore;
	}

	public String getGirlRopeCore() {
		return girlRopeCore;
	}
	public String getBoySolidBall() {
		return boySolidBall;
	}

	public String getBoySolidBallScore() {
		return boySolidBallScore;
	}

	public String getGirlSolidBall() {
		return girlSolidBall;
	}

	public String getGirlSolidBallScore() {
		return girlSolidBallScore;
	}

	public void setBoySolidBall(String boySolidBall) {
		this.boySolidBall = boySolidBall;
	}

	public void setBoySolidBallScore(String boySolidBallScore) {
		this.boySolidBallScore = boySolidBallScore;
	}

	public void setGirlSolidBall(String girlSolidBall) {
		this.girlSolidBall = girlSolidBall;
	}

	public void setGirlSolidBallScore(String girlSolidBallScore) {
		this.girlSolidBallScore = girlSolidBallScore;
	}
	
	public String getBoyBasketball() {
		return boyBasketball;
	}

	public String getBoyBasketballScore() {
		return boyBasketballScore;
	}

	public String getGirlBasketball() {
		return girlBasketball;
	}

	public String getGirlBasketballScore() {
		return girlBasketballScore;
	}

	public void setBoyBasketball(String boyBasketball) {
		this.boyBasketball = boyBasketball;
	}

	public void setBoyBasketballScore(String boyBasketballScore) {
		this.boyBasketballScore = boyBasketballScore;
	}

	public void setGirlBasketball(String girlBasketball) {
		this.girlBasketball = girlBasketball;
	}

	public void setGirlBasketballScore(String girlBasketballScore) {
		this.girlBasketballScore = girlBasketballScore;
	}

   
}
