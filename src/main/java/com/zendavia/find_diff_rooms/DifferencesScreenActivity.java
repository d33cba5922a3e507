package com.zendavia.find_diff_rooms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The game screen: shows the level's top and bottom pictures, one above the other, and returns
 * the level's score to SelectionScreenActivity once every difference has been found. Back
 * before then finishes with no result.
 */
public class DifferencesScreenActivity extends Activity {

	// Where the pictures are drawn in the 800 x 1280 layout
	static final Rect TOP_PICTURE_RECT = new Rect(40, 80, 760, 620);
	static final Rect BOTTOM_PICTURE_RECT = new Rect(40, 680, 760, 1220);

	private int levelNumber;						//Index of the level, in CSV order
	private int totalScore;							//Total of the other levels
	private int misses;
	private int numberFound;
	private int displayMax_X;
	private int displayMax_Y;
	private Bitmap topPicture;
	private Bitmap bottomPicture;
	private ArrayList<Rect> differences = new ArrayList<Rect>();
	private boolean[] found;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		levelNumber = getIntent().getIntExtra("LevelNumber", 0);
		totalScore = getIntent().getIntExtra("TotalScrore", 0);
		readLevelFromCSV();
		setContentView(new DifferencesView(this));
	}

	/**
	 * Reads this level's line of the assets CSV, in the format that readCoordinatesFromCSV of
	 * SelectionScreenActivity reads: the top and bottom file names, the rectangle count, the two
	 * display maxima, then "(x1", y1, x2, "y2)" for each rectangle.
	 */
	private void readLevelFromCSV()
	{
		try
		{
			BufferedReader csvBuffer = new BufferedReader(new InputStreamReader(getAssets().open("cityscapes_coordinates.csv")));
			String csvRecord = null;
			for(int i = 0; i <= levelNumber + 1; i++)		//Skip the header and the levels before this one
				csvRecord = csvBuffer.readLine();
			csvBuffer.close();

			StringTokenizer stCsvLine = new StringTokenizer(csvRecord.replace("(", "").replace(")", ""), ",");
			topPicture = loadPicture(stCsvLine.nextToken());
			bottomPicture = loadPicture(stCsvLine.nextToken());
			int numberOfCoordinates = Integer.parseInt(stCsvLine.nextToken());
			displayMax_X = Integer.parseInt(stCsvLine.nextToken());
			displayMax_Y = Integer.parseInt(stCsvLine.nextToken());

			for(int j = 0; j < numberOfCoordinates; j++)
				differences.add(new Rect(Integer.parseInt(stCsvLine.nextToken()), Integer.parseInt(stCsvLine.nextToken()),
						Integer.parseInt(stCsvLine.nextToken()), Integer.parseInt(stCsvLine.nextToken())));
			found = new boolean[numberOfCoordinates];
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private Bitmap loadPicture(String fileName)
	{
		Resources resources = getResources();
		return BitmapFactory.decodeResource(resources, resources.getIdentifier(fileName, "drawable", "com.zendavia.find_diff_rooms"));
	}

	/**
	 * Marks the difference at a point of the display maxima space as found, or counts a miss
	 * when the point is in none. The level ends once every difference is found.
	 */
	private void checkDifference(int x, int y)
	{
		for(int i = 0; i < differences.size(); i++)
		{
			if(differences.get(i).contains(x, y))
			{
				if(!found[i])
				{
					found[i] = true;
					numberFound++;
					if(numberFound == differences.size())
						finishLevel();
				}
				return;
			}
		}
		misses++;
	}

	/**
	 * Returns the result that onActivityResult of SelectionScreenActivity reads. The score is 100
	 * less 10 for each miss, never below 10, since 0 means a level not yet played.
	 */
	private void finishLevel()
	{
		int score = Math.max(10, 100 - 10 * misses);
		ArrayList<Integer> starResults = new ArrayList<Integer>();
		starResults.add(levelNumber);
		starResults.add(levelNumber);		//Last level played
		starResults.add(score);

		Intent resultIntent = new Intent();
		resultIntent.putIntegerArrayListExtra("star_results_array", starResults);
		resultIntent.putExtra("TotalScrore", totalScore + score);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Draws both pictures in an 800 x 1280 layout scaled to the view, with a frame round each
	 * difference found.
	 */
	public class DifferencesView extends View {
		private Paint paint;

		public DifferencesView(Context context) {
			super(context);

			paint = new Paint();
			paint.setStrokeWidth(8);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);			//Eliminate Aliasing
			paint.setTextSize(42.0f);
			paint.setFilterBitmap(true);
			paint.setColor(Color.YELLOW);
			paint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/custom_font.ttf"));
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawColor(Color.rgb(13, 27, 62));
			canvas.save();
			canvas.scale(getWidth()/800.0f, getHeight()/1280.0f);
			canvas.drawText("Found: " + numberFound + "/" + differences.size() + "   Misses: " + misses, 40, 55, paint);
			drawPicture(canvas, topPicture, TOP_PICTURE_RECT);
			drawPicture(canvas, bottomPicture, BOTTOM_PICTURE_RECT);
			canvas.restore();
		}

		private void drawPicture(Canvas canvas, Bitmap picture, Rect pictureRect)
		{
			canvas.drawBitmap(picture, null, pictureRect, paint);
			canvas.save();
			// The differences are given in a displayMax_X by displayMax_Y space over the picture
			canvas.translate(pictureRect.left, pictureRect.top);
			canvas.scale(pictureRect.width() / (float)displayMax_X, pictureRect.height() / (float)displayMax_Y);
			for(int i = 0; i < differences.size(); i++)
			{
				if(found[i])
					canvas.drawRect(differences.get(i), paint);
			}
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event){
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Maps the touch into the 800 x 1280 layout, then into the picture's space
				int x = (int)(event.getX() * 800 / getWidth());
				int y = (int)(event.getY() * 1280 / getHeight());

				Rect pictureRect = null;
				if(TOP_PICTURE_RECT.contains(x, y))
					pictureRect = TOP_PICTURE_RECT;
				else if(BOTTOM_PICTURE_RECT.contains(x, y))
					pictureRect = BOTTOM_PICTURE_RECT;

				if(pictureRect != null)
				{
					checkDifference((x - pictureRect.left) * displayMax_X / pictureRect.width(),
							(y - pictureRect.top) * displayMax_Y / pictureRect.height());
					invalidate();
				}
			}
			return true;
		}
	}
}
